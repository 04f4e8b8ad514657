/*
 * Shows one FolderInfo as a title above a grid backed by that info's adapter, and acts as the drag
 * source for its items. bind swaps the folder shown and moves the data observer across, and the
 * observer posts each change back as a FolderUpdateTask. Every grid child gets this folder as its
 * long-click listener: a long press starts a drag and hides the item's view until onDropCompleted
 * shows it again and, when the item went elsewhere, removes it. open and close animate alpha and
 * scale and keep info.opened and the folder icon in step.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.miui.mihome.R;

/**
 * The open folder inside the folder cling: its title over a grid of its items. A tap on an item
 * launches it (the launcher is each item view's click listener); a long press drags it out, and
 * the item leaves the folder once another target took it. A folder left empty goes from the
 * desktop and the database.
 */
public class Folder extends LinearLayout implements DragSource, View.OnLongClickListener,
        ViewGroup.OnHierarchyChangeListener {
    /**
     * Length of the open and close animations, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 150;

    private Launcher launcher;
    private DragController dragController;
    private FolderInfo info;
    private ListAdapter adapter;
    private TextView title;
    private GridView content;
    /**
     * The grid child hidden during the current drag, or null between drags.
     */
    private View draggedView;

    /**
     * The update is posted, so it runs later on the UI thread's queue rather than inside the
     * adapter's notification.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            post(new FolderUpdateTask(Folder.this));
        }
    };

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Adds folder_grid's views to this layout, so the title and grid can be found by id right
        // after; both must exist before bind or updateFolder.
        inflate(getContext(), R.layout.folder_grid, this);
        setBackgroundResource(R.color.folder_background);
        title = (TextView) findViewById(R.id.folder_title);
        content = (GridView) findViewById(R.id.folder_content);
        // Each child the GridView adds passes through onChildViewAdded, which is how every item
        // gets the long-click listener.
        content.setOnHierarchyChangeListener(this);
    }

    void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    FolderInfo getInfo() {
        return info;
    }

    /**
     * Takes the folder shown from now on (Launcher.openFolder hands it over this way, through
     * FolderCling), leaving the one shown before.
     */
    void bind(FolderInfo folderInfo) {
        // Unregistering from the previous adapter first stops changes to the old folder from
        // posting updates here.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        info = folderInfo;
        // setLauncher must be called earlier, because getAdapter caches its adapter per launcher
        // and builds a new one for a different launcher.
        adapter = folderInfo.getAdapter(launcher);
        adapter.registerDataSetObserver(observer);
        content.setAdapter(adapter);
        updateFolder();
    }

    /**
     * Takes an item out of the folder (dropped elsewhere, or removed through the delete zone).
     */
    void removeItem(ShortcutInfo item) {
        // Does nothing before any bind or for an item not in this folder, so a repeated remove is
        // harmless.
        if (info == null || !info.contents.contains(item)) {
            return;
        }
        info.remove(item);
        info.notifyDataSetChanged();
        // When the last item leaves, the folder's record is deleted, the launcher drops the folder
        // and its icon is asked to remove itself; info stays bound here.
        if (info.count() == 0) {
            LauncherModel.deleteItemFromDatabase(launcher, info);
            launcher.removeFolder(info);
            if (info.icon != null) {
                info.icon.removeIfEmpty();
            }
        }
    }

    /**
     * Shows the title and lays the grid out again for the current items.
     */
    void updateFolder() {
        if (info == null) {
            return;
        }
        title.setText(info.title);
        requestLayout();
    }

    /**
     * The height the folder may take from its top down to the cling's bottom edge.
     */
    int getAvailableHeight() {
        // Needs a parent, and getTop is relative to it; a 1920-pixel parent with 100 pixels of
        // bottom padding and the folder's top at 400 leaves 1420.
        View parent = (View) getParent();
        return parent.getHeight() - parent.getPaddingBottom() - getTop();
    }

    void open(boolean animate) {
        // A folder must be bound before open, which, unlike close, does not check info for null.
        info.opened = true;
        if (info.icon != null) {
            info.icon.playCoverOpenAnimation();
        }
        // Cancelling also drops the end action of an unfinished close, so that close's onClosed
        // never runs after this open.
        animate().cancel();
        setVisibility(VISIBLE);
        if (animate) {
            // Starts transparent at 80% size and grows to full size and opacity.
            setAlpha(0.0f);
            setScaleX(0.8f);
            setScaleY(0.8f);
            animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(ANIMATION_DURATION);
        } else {
            // Values left over from a cancelled animation are put back to normal at once.
            resetAppearance();
        }
    }

    /**
     * onClosed (the cling's hider) runs once the folder is out of sight.
     */
    void close(boolean animate, final Runnable onClosed) {
        if (info != null) {
            info.opened = false;
            if (info.icon != null) {
                info.icon.onClose();
            }
        }
        // Any earlier animation's pending end action is dropped, so only this call's onClosed
        // runs.
        animate().cancel();
        if (animate) {
            // The end action runs only when the animation finishes without being cancelled;
            // resetAppearance comes first so the folder is full size and opaque the next time it
            // shows.
            animate().alpha(0.0f).scaleX(0.8f).scaleY(0.8f).setDuration(ANIMATION_DURATION)
                    .withEndAction(new Runnable() {
                        public void run() {
                            resetAppearance();
                            onClosed.run();
                        }
                    });
        } else {
            resetAppearance();
            // onClosed is run in both branches, so it must not be null.
            onClosed.run();
        }
    }

    private void resetAppearance() {
        setAlpha(1.0f);
        setScaleX(1.0f);
        setScaleY(1.0f);
    }

    @Override
    public boolean onLongClick(View view) {
        Object tag = view.getTag();
        // Only shortcut items can be dragged, and nothing is dragged while input is blocked or
        // before setDragController; returning false leaves the long press unhandled.
        if (dragController == null || launcher.isInputBlocked() || !(tag instanceof ShortcutInfo)) {
            return false;
        }
        // A null from startDrag means no drag started, so the item stays visible.
        if (dragController.startDrag(view, this, (ShortcutInfo) tag, null) == null) {
            return false;
        }
        draggedView = view;
        // The item's own view is hidden while its picture follows the finger.
        view.setVisibility(INVISIBLE);
        return true;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        child.setOnLongClickListener(this);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    @Override
    public void animateDragStart() {
    }

    /**
     * An item taken by a target outside this folder (its container changed) leaves the folder;
     * otherwise it shows again in the grid.
     */
    @Override
    public void onDropCompleted(DragSourceHandle target, ItemInfo itemInfo, int dropAction) {
        // The view is shown again whatever the outcome, before any removal.
        if (draggedView != null) {
            draggedView.setVisibility(VISIBLE);
            draggedView = null;
        }
        // A refused drop never removes the item, and an accepted one whose container is still this
        // folder's id keeps it.
        if (dropAction == DROP_ACCEPTED && info != null && itemInfo instanceof ShortcutInfo
                && itemInfo.container != info.id) {
            removeItem((ShortcutInfo) itemInfo);
        }
    }

    @Override
    public boolean isRemovable(DragItem dragItem) {
        // Every item may be removed, whatever the drag.
        return true;
    }

    @Override
    public boolean acceptsDrops() {
        // This folder is only ever a drag source, never a place to drop.
        return false;
    }
}
