/*
 * Shows the controller's entries as a single paged row and turns a long press into a drag.
 * setWidgetPreviewController makes the controller both the item source and the adapter, and
 * setDragController must be called too, since without either a long press does nothing. A long
 * press asks the controller for a new item and starts the drag with this view as source, so the
 * entry stays in the strip. The drag-source callbacks do nothing, as nothing on the strip changes
 * when a drag ends.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.mihome.R;

/**
 * The widget strip shown in editing mode: one row of the WidgetPreviewController's entries,
 * paged. A long press on an entry drags a new item of its kind; dropped on a screen, the
 * workspace places it. A tap places it on the current screen (see WidgetPreviewController).
 */
public class WidgetThumbnailView extends ThumbnailPagedView implements DragSource,
        View.OnLongClickListener {
    private WidgetPreviewController controller;
    private DragController dragController;

    public WidgetThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // One row; the number of columns comes from a resource.
        setGridSize(1, context.getResources().getInteger(R.integer.widget_thumbnail_columns));
        setOnLongClickListener(this);
    }

    public void setWidgetPreviewController(WidgetPreviewController controller) {
        this.controller = controller;
        setAdapter(controller);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public boolean onLongClick(View view) {
        // Returning false leaves the press unconsumed whenever the view cannot start a drag:
        // missing controllers, a view without an entry tag, or the strip not on screen.
        if (dragController == null || controller == null || !(view.getTag() instanceof ItemInfo)
                || !isShown()) {
            return false;
        }
        // The drag carries a new item, not the entry, so a drop never moves the strip's own entry.
        ItemInfo item = controller.createItem((ItemInfo) view.getTag());
        view.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
        dragController.startDrag(view, this, item, null);
        return true;
    }

    /**
     * Places an item dragged from the strip and dropped at its cell of the current screen.
     */
    void placeItem(ItemInfo item) {
        controller.placeItem(item);
    }

    public void animateDragStart() {
    }

    /**
     * The strip keeps its entries whatever happened to the dragged copy.
     */
    public void onDropCompleted(DragSourceHandle target, ItemInfo itemInfo, int dropAction) {
    }

    /**
     * A new item from the strip is not on the home screen yet, so there is nothing to remove.
     */
    public boolean isRemovable(DragItem dragItem) {
        // Always false, so a drag from the strip never counts as removable.
        return false;
    }

    public boolean acceptsDrops() {
        // Always false: the strip is only ever a drag source.
        return false;
    }
}
