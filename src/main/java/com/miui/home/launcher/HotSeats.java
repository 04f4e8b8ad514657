/*
 * Lays out a fixed number of seats side by side, one child per seat, each child placed by the
 * cellX of its ItemInfo tag. Items arrive from loading through addItem or from a drop through
 * acceptDrop. acceptDrop writes the new position with container CONTAINER_HOTSEAT, and with both
 * screen and cellX set to the seat. A long press starts a drag through the DragController;
 * draggingView then holds the hidden source view until acceptDrop adds it back here or
 * onDropCompleted removes it or shows it again. The seat under a point (seatAt) decides both
 * getDropTarget and canAcceptDrop.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.miui.mihome.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The fixed row of seats below the screens (container -101): each item sits in the seat of its
 * cellX. Shortcuts and folders can be dragged in and out; it is a drop target and a drag source.
 */
public class HotSeats extends ViewGroup implements DropTarget, DragSource {
    /**
     * Read once from resources; seat widths and seatAt divide by it, so it has to be above zero.
     */
    private final int seatCount;
    private Launcher launcher;
    private DragController dragController;
    /**
     * The hidden view of a drag started here. acceptDrop clears it when the view lands back in
     * this bar; otherwise onDropCompleted clears it.
     */
    private View draggingView;

    public HotSeats(Context context, AttributeSet attrs) {
        super(context, attrs);
        seatCount = context.getResources().getInteger(R.integer.hot_seats_count);
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    /**
     * A child's seat is its tag's cellX, so every child added here must be tagged with an
     * ItemInfo.
     */
    private static int seatOf(View child) {
        return ((ItemInfo) child.getTag()).cellX;
    }

    private View getChildAtSeat(int seat) {
        // Searches from the last child, so if two children ever share a seat, the one added later
        // is found.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (seatOf(child) == seat) {
                return child;
            }
        }
        return null;
    }

    /** Shows a loaded shortcut or folder in its seat. */
    void addItem(ItemInfo item) {
        // Before setLauncher, with a seat outside 0..seatCount-1, or with the seat already taken,
        // the item is dropped silently and no view is made.
        if (launcher == null || item.cellX < 0 || item.cellX >= seatCount || getChildAtSeat(item.cellX) != null) {
            return;
        }
        View view = launcher.createItemView(this, item);
        if (view != null) {
            addSeatView(view);
        }
    }

    private void addSeatView(View view) {
        view.setHapticFeedbackEnabled(false);
        // Every seat view, whether loaded or dropped, goes through here, so a long press on it
        // starts a drag from this bar.
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return startDrag(v);
            }
        });
        addView(view);
    }

    /** A long-pressed seat is dragged, as items of the screens are. */
    boolean startDrag(View view) {
        if (launcher == null || dragController == null || launcher.isInputBlocked()) {
            return false;
        }
        // Launcher state 7 is switched to 9 for the drag; onDropCompleted switches 9 back to 7.
        if (launcher.getState() == 7) {
            launcher.setState(9);
        }
        CellInfo cellInfo = new CellInfo();
        cellInfo.item = view;
        cellInfo.cellX = seatOf(view);
        cellInfo.cellY = 0;
        cellInfo.container = LauncherSettings.CONTAINER_HOTSEAT;
        DragItem item = dragController.startDrag(view, this, (ItemInfo) view.getTag(), cellInfo);
        // The source is hidden only when the controller returned a drag item, yet the long press
        // is consumed (true) once the guards pass, whether or not a drag began.
        if (item != null) {
            draggingView = view;
            view.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    View findFolderIcon(FolderInfo folderInfo) {
        return findViewWithTag(folderInfo);
    }

    void removeItems(ArrayList packages) {
        HashSet<String> names = new HashSet<String>();
        for (Object item : packages) {
            names.add(((PackageItem) item).packageName);
        }
        Workspace.removeItems(this, names);
    }

    void clearHotSeats() {
        // Removes the children without an immediate layout pass; the requestLayout that follows
        // schedules one.
        removeAllViewsInLayout();
        requestLayout();
    }

    /** Every seat is in place once loading ends. */
    void onLoadFinished() {
        requestLayout();
        invalidate();
    }

    private int seatAt(int x) {
        // Seat width is at least 1 and the result is clamped to a valid seat. With width 400 and 4
        // seats the width is 100: x=250 gives seat 2, x=-10 gives 0, and x=450 gives 4, clamped to
        // 3.
        int width = Math.max(1, getWidth() / seatCount);
        return Math.max(0, Math.min(seatCount - 1, x / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child gets exactly one seat's width and the full height, whatever it asks for.
        // With width 403 and 4 seats, each seat is 100 px and 3 px stay unused at the right.
        int seatWidth = width / seatCount;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(seatWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int seatWidth = (r - l) / seatCount;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Position follows the tag's cellX, not the child index, so the order of adding does
            // not matter.
            int left = seatOf(child) * seatWidth;
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    // DropTarget

    @Override
    public boolean isDropEnabled() {
        return getVisibility() == View.VISIBLE;
    }

    /** A folder in the seat under the point takes shortcuts dropped on it. */
    @Override
    public DropTarget getDropTarget(DragItem dragItem) {
        View child = getChildAtSeat(seatAt(dragItem.x));
        // Only a shortcut over another view's folder is handed to that folder. A folder over
        // itself, a folder over a folder, or an empty seat falls through to this bar (null).
        if (child instanceof FolderIcon && child != dragItem.view && dragItem.itemInfo instanceof ShortcutInfo) {
            return (DropTarget) child;
        }
        return null;
    }

    /** Only shortcuts and folders of one cell, into a free seat (or back into their own). */
    @Override
    public boolean canAcceptDrop(DragItem dragItem) {
        ItemInfo info = dragItem.itemInfo;
        if (!(info instanceof ShortcutInfo || info instanceof FolderInfo)) {
            return false;
        }
        View child = getChildAtSeat(seatAt(dragItem.x));
        // A seat counts as free when it is empty or holds the dragged view itself, so an item can
        // be dropped back where it started.
        return child == null || child == dragItem.view;
    }

    @Override
    public boolean acceptDrop(DragItem dragItem) {
        if (!canAcceptDrop(dragItem)) {
            return false;
        }
        ItemInfo info = dragItem.itemInfo;
        int seat = seatAt(dragItem.x);
        View view = dragItem.view;
        // A view of an open folder's grid stays there; a new one is made.
        if (view == null || view.getTag() != info || !(view.getParent() instanceof CellLayout || view.getParent() == this)) {
            view = launcher.createItemView(this, info);
            if (view == null) {
                return false;
            }
        } else {
            // addView refuses a view that still has a parent, so the reused view is taken off its
            // screen (or this bar) first.
            CellLayout.detach(view);
        }
        // The seat number goes into both screen and cellX, and cellY is 0.
        LauncherModel.moveItemInDatabase(launcher, info, LauncherSettings.CONTAINER_HOTSEAT, seat, seat, 0);
        view.setVisibility(View.VISIBLE);
        // Clearing this tells onDropCompleted that the view was already added back, so it is
        // neither removed nor shown again there.
        if (view == draggingView) {
            draggingView = null;
        }
        addSeatView(view);
        return true;
    }

    @Override
    public void onDragEnter(DragItem dragItem) {
    }

    @Override
    public void onDragOver(DragItem dragItem) {
    }

    @Override
    public void onDragExit(DragItem dragItem) {
    }

    // DragSource

    @Override
    public void animateDragStart() {
    }

    /** Taken elsewhere the seat empties; refused the item shows again in it. */
    @Override
    public void onDropCompleted(DragSourceHandle target, ItemInfo itemInfo, int dropAction) {
        View view = draggingView;
        draggingView = null;
        if (view != null) {
            // The view is removed only when another target accepted it and it is still a child
            // here. On refusal, or when it already moved elsewhere, it is only made visible.
            if (dropAction == DROP_ACCEPTED && target != this && view.getParent() == this) {
                removeView(view);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        if (launcher != null && launcher.getState() == 9) {
            launcher.setState(7);
        }
    }

    @Override
    public boolean isRemovable(DragItem dragItem) {
        // Retained items report themselves as not removable.
        return !dragItem.itemInfo.retained;
    }

    @Override
    public boolean acceptsDrops() {
        return true;
    }
}
