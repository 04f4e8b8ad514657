/*
 * Loads its pages from LauncherModel when the launcher is set, each a CellScreen whose CellLayout
 * carries a screen id. Adding, removing and reordering change the child views first and then
 * rewrite every real screen's screenOrder through the content resolver. The placeholder page of
 * editing mode is a CellScreen with id -1 that isNewScreenAdded marks. It is only ever the last
 * child, and getScreenCount leaves it out, so loops over real screens never reach it. Drag and
 * drop always act on the current page. beginDrag records the drag, the DropTarget methods map
 * points through the current CellScreen, and onDropCompleted clears the record and resets every
 * layout.
 */
package com.miui.home.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.mihome.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The home screens: one CellScreen page per row of the screens table, in screenOrder. It pages
 * horizontally (PagedScrollView), is a drop target and the source of drags begun on it, and
 * drives the screens' editing look for the launcher's states (7 normal, 8 editing, 9 dragging).
 * In state 8 a placeholder page follows the last screen; its button adds a screen.
 */
public class Workspace extends PagedScrollView implements DropTarget, DragSource {
    /**
     * Null until setLauncher; the methods that call back into it check for that.
     */
    private Launcher launcher;
    private DragController dragController;
    private WorkspaceThumbnailView workspacePreview;
    private OnLongClickListener longClickListener;
    /**
     * Clamped to the last real screen wherever it is used.
     */
    private final int defaultScreen;
    /**
     * Changed only by changeState; it decides whether a new screen comes in shrunk.
     */
    private int state = 7;
    /**
     * Set by startTransition and cleared by endTransition after the medium animation time.
     */
    private boolean transitioning;
    /** The screen whose gadgets were last let run. */
    private long gadgetScreenId = -1L;
    private DragItem dragItem;
    /**
     * A single instance, so startTransition can cancel a pending run before posting it again.
     */
    private final Runnable endTransition = new Runnable() {
        @Override
        public void run() {
            transitioning = false;
        }
    };

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defaultScreen = context.getResources().getInteger(R.integer.default_screen);
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        // Setting the launcher rebuilds all pages, so it discards any screens already shown.
        loadScreens();
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setWorkspacePreview(WorkspaceThumbnailView preview) {
        this.workspacePreview = preview;
    }

    /** The listener goes to every screen's cell layout and to the items on them. */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
        // Screens that exist now get the listener here; screens made later get it in createScreen.
        for (int i = 0; i < getChildCount(); i++) {
            ((CellScreen) getChildAt(i)).setOnLongClickListener(listener);
        }
    }

    /**
     * Builds one page per row of the screens table, in screenOrder; with no row one screen is
     * made. The default screen is shown.
     */
    void loadScreens() {
        // Removes every page, the placeholder included.
        removeAllViews();
        for (long screenId : LauncherModel.loadScreens(getContext())) {
            addView(createScreen(screenId));
        }
        // Clamped, e.g. default screen 2 with only 2 screens shows index 1.
        setCurrentPage(Math.min(defaultScreen, getScreenCount() - 1));
    }

    /** Writes every real screen's position as its screenOrder. */
    private void saveScreenOrder() {
        ContentResolver cr = getContext().getContentResolver();
        // Position i becomes screenOrder i of that screen's row. The loop stops before the
        // placeholder, which has no row.
        for (int i = 0; i < getScreenCount(); i++) {
            ContentValues values = new ContentValues();
            values.put("screenOrder", i);
            cr.update(LauncherSettings.getScreenUri(getCellLayoutAt(i).getScreenId()), values, null, null);
        }
    }

    private CellScreen createScreen(long screenId) {
        // Not attached here (false), so each caller adds the screen at the index it wants.
        CellScreen screen = (CellScreen) LayoutInflater.from(getContext()).inflate(R.layout.cell_screen,
                this, false);
        screen.getCellLayout().setScreenId(screenId);
        if (longClickListener != null) {
            screen.setOnLongClickListener(longClickListener);
        }
        return screen;
    }

    private boolean hasPlaceholder() {
        int count = getChildCount();
        // Only the last child is checked, since the placeholder is always added last.
        return count > 0 && ((CellScreen) getChildAt(count - 1)).isNewScreenAdded();
    }

    /** The real screens, without the placeholder page of editing mode. */
    public int getScreenCount() {
        // E.g. 5 children with the placeholder gives 4.
        return getChildCount() - (hasPlaceholder() ? 1 : 0);
    }

    public CellScreen getCellScreenAt(int index) {
        return (CellScreen) getChildAt(index);
    }

    public CellLayout getCellLayoutAt(int index) {
        CellScreen screen = getCellScreenAt(index);
        return screen != null ? screen.getCellLayout() : null;
    }

    public int getCurrentScreenIndex() {
        return currentPage;
    }

    public CellLayout getCurrentCellLayout() {
        return getCellLayoutAt(currentPage);
    }

    public long getCurrentScreenId() {
        CellLayout layout = getCurrentCellLayout();
        return layout != null ? layout.getScreenId() : -1L;
    }

    public int getScreenIndexById(long screenId) {
        // The search covers real screens only, so id -1 never matches the placeholder.
        for (int i = 0; i < getScreenCount(); i++) {
            if (getCellLayoutAt(i).getScreenId() == screenId) {
                return i;
            }
        }
        return -1;
    }

    /** The current screen, which maps touches and rects while it is shrunk for editing. */
    ScreenHolder getScreenHolder() {
        return getCellScreenAt(currentPage);
    }

    public View getFocusedView() {
        return getCellScreenAt(currentPage);
    }

    /**
     * Places child on the screen with the given id (ignored when there is none). The child's
     * long-click makes its cell the layout's tag first, so Launcher.onLongClick sees its cell.
     */
    void addToScreen(View child, long screenId, int x, int y, int spanX, int spanY, boolean insert) {
        // An id with no screen drops the request silently.
        int index = getScreenIndexById(screenId);
        if (index < 0) {
            return;
        }
        addToLayout(getCellLayoutAt(index), child, x, y, spanX, spanY, insert);
    }

    /** Places child on the current screen. */
    void addToCell(View child, int x, int y, int spanX, int spanY, boolean insert) {
        CellLayout layout = getCurrentCellLayout();
        if (layout != null) {
            addToLayout(layout, child, x, y, spanX, spanY, insert);
        }
    }

    private void addToLayout(final CellLayout layout, View child, int x, int y, int spanX, int spanY,
            boolean insert) {
        // A view can have only one parent, so it leaves its old one before being added.
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        child.setHapticFeedbackEnabled(false);
        // Wraps the child's long click, so that the layout's tag names this child's cell first.
        addToLayoutListener(child);
        // Index 0 puts the child first among the layout's children; -1 appends it.
        layout.addView(child, insert ? 0 : -1, new CellLayout.LayoutParams(x, y, spanX, spanY));
        // The screen may no longer be empty, so its delete button is refreshed.
        if (layout.getParent() instanceof CellScreen) {
            ((CellScreen) layout.getParent()).updateDeleteButton();
        }
    }

    public void snapToScreen(int index) {
        snapToPage(index);
    }

    /** Settling on another screen lets only that screen's gadgets run. */
    @Override
    public void setCurrentPage(int page) {
        super.setCurrentPage(page);
        // The launcher is told only when the shown screen id changes. Landing on the same screen
        // again, or on the same screen at a new index after a reorder, sends nothing.
        if (launcher != null && getCurrentScreenId() != gadgetScreenId) {
            gadgetScreenId = getCurrentScreenId();
            launcher.onCurrentScreenChanged();
        }
    }

    public void scrollToDefaultScreen(boolean animate) {
        int index = Math.min(defaultScreen, getScreenCount() - 1);
        if (animate) {
            snapToPage(index);
        } else {
            setCurrentPage(index);
        }
    }

    public boolean isScrolling() {
        // A running scroller or any touch state other than 0 counts as scrolling.
        return !mScroller.isFinished() || getTouchState() != 0;
    }

    /** True while the screens animate into or out of editing. */
    public boolean isTransitioning() {
        return transitioning;
    }

    /** Long presses start nothing while the pages move or the preview shows. */
    public boolean isLongPressEnabled() {
        return !isScrolling() && (workspacePreview == null || !workspacePreview.isShowing());
    }

    private int relativePosition(int index) {
        // Returns -1, 0 or 1 for the left neighbour, the current page and the right neighbour, and
        // 2 for any other page, e.g. current 3 and index 5 gives 2.
        int d = index - currentPage;
        return d >= -1 && d <= 1 ? d : 2;
    }

    /**
     * State 8 shrinks the screens into editing (the current one and its neighbours animate) and
     * adds the placeholder page; 7 brings them back and drops the placeholder. quick marks state
     * 9, a drag from the normal state, which leaves the screens as they are.
     */
    void changeState(int newState, boolean quick) {
        int oldState = state;
        state = newState;
        // A quick change only records the state and leaves the views alone.
        if (quick) {
            return;
        }
        if (newState == 8 && oldState != 8) {
            // Guards against a second placeholder if the state was left and entered again while it
            // remained.
            if (!hasPlaceholder()) {
                // Id -1 matches no stored screen, so the placeholder never reaches the screens
                // table.
                CellScreen placeholder = createScreen(-1L);
                addView(placeholder);
                placeholder.addNewScreen();
            }
            for (int i = 0; i < getChildCount(); i++) {
                getCellScreenAt(i).setEditing(true, relativePosition(i));
            }
            startTransition();
        } else if (newState == 7 && oldState == 8) {
            if (hasPlaceholder()) {
                // When the placeholder is shown, the view moves to the last real screen before
                // that page goes away.
                if (currentPage >= getScreenCount()) {
                    setCurrentPage(getScreenCount() - 1);
                }
                removeViewAt(getChildCount() - 1);
            }
            for (int i = 0; i < getChildCount(); i++) {
                getCellScreenAt(i).setEditing(false, relativePosition(i));
            }
            startTransition();
        }
    }

    private void startTransition() {
        transitioning = true;
        // Cancelling the pending reset keeps the flag set for the whole of a transition that
        // starts while another is still running.
        removeCallbacks(endTransition);
        postDelayed(endTransition, getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    /**
     * Adds an empty screen at index (-1 or past the end: after the last screen), stores it and the
     * new order, and goes to it. In editing mode it comes in shrunk like the others.
     */
    public void addScreen(int index) {
        int count = getScreenCount();
        // Out-of-range indexes append, e.g. 3 screens and index 7 gives 3.
        if (index < 0 || index > count) {
            index = count;
        }
        CellScreen screen = createScreen(LauncherModel.addScreen(getContext(), index));
        // Index count lands just before the placeholder, which keeps it last.
        addView(screen, index);
        // Every later screen has moved up one, so all orders are written again.
        saveScreenOrder();
        if (state == 8) {
            // Relative position 2: it shrinks like any page away from the current one.
            screen.setEditing(true, 2);
        }
        snapToScreen(index);
    }

    /**
     * Removes the screen at index when it is empty and not the last one left, with its row, and
     * stores the new order.
     */
    public void removeScreen(int index) {
        // Refused: an index outside the real screens, the only screen left, or a screen that still
        // holds items.
        if (index < 0 || index >= getScreenCount() || getScreenCount() <= 1
                || getCellLayoutAt(index).getChildCount() != 0) {
            return;
        }
        long screenId = getCellLayoutAt(index).getScreenId();
        // Taken before removal, while it still refers to the old positions.
        int current = currentPage;
        removeViewAt(index);
        getContext().getContentResolver().delete(LauncherSettings.getScreenUri(screenId), null, null);
        saveScreenOrder();
        // E.g. current 3 and index 1 removed gives 2. With current 2 the last of 3 removed, 2
        // becomes out of range and gives 1. When current equals index elsewhere it stays, showing
        // the screen that moved in.
        if (current > index || current >= getScreenCount()) {
            current--;
        }
        setCurrentPage(Math.max(0, current));
    }

    /**
     * Puts the screens in a new order, where order[i] is the old position of the screen now at
     * position i, and stores it. The screen shown stays shown.
     */
    public void reorderScreens(int[] order) {
        // The count excludes the placeholder, so it is never moved and stays last.
        int count = getScreenCount();
        if (order == null || order.length != count) {
            return;
        }
        View current = getChildAt(currentPage);
        View[] old = new View[count];
        for (int i = 0; i < count; i++) {
            old[i] = getChildAt(i);
        }
        // All real screens are removed before any is re-added, so addView at i fills positions 0,
        // 1, 2 in turn. E.g. order {2, 0, 1} puts the old third screen first.
        for (int i = 0; i < count; i++) {
            removeView(old[i]);
        }
        for (int i = 0; i < count; i++) {
            addView(old[order[i]], i);
        }
        saveScreenOrder();
        // The page follows the view that was shown; -1 when there was none falls back to 0.
        setCurrentPage(Math.max(0, indexOfChild(current)));
    }

    /** Takes off every screen's icons (and folder entries) of the removed packages. */
    void removeItems(ArrayList packages) {
        HashSet<String> names = new HashSet<String>();
        for (Object item : packages) {
            // Every element must be a PackageItem, or the cast throws.
            names.add(((PackageItem) item).packageName);
        }
        for (int i = 0; i < getScreenCount(); i++) {
            removeItems(getCellLayoutAt(i), names);
        }
    }

    /** Used by the workspace and the hot seats alike. */
    static void removeItems(ViewGroup layout, HashSet<String> packages) {
        // Going backwards keeps the indexes still to be visited valid while children are removed.
        for (int j = layout.getChildCount() - 1; j >= 0; j--) {
            View child = layout.getChildAt(j);
            Object tag = child.getTag();
            if (tag instanceof ShortcutInfo && packages.contains(((ShortcutInfo) tag).getPackageName())) {
                // A CellLayout removes the item through removeItem; any other group just drops the
                // view.
                if (layout instanceof CellLayout) {
                    ((CellLayout) layout).removeItem(child);
                } else {
                    layout.removeView(child);
                }
            } else if (tag instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) tag;
                boolean changed = false;
                // Walked backwards for the same reason, and the folder is notified once, only if
                // something went.
                for (int k = folder.contents.size() - 1; k >= 0; k--) {
                    if (packages.contains(folder.contents.get(k).getPackageName())) {
                        folder.remove(folder.contents.get(k));
                        changed = true;
                    }
                }
                if (changed) {
                    folder.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Starts dragging the pressed item. From the normal state the launcher goes to state 9, so
     * the delete zone shows during the drag.
     */
    void beginDrag(CellInfo cellInfo) {
        View child = cellInfo.item;
        if (child == null || !(child.getTag() instanceof ItemInfo) || dragController == null) {
            return;
        }
        // Only a drag from the normal state switches to 9; a drag in editing mode keeps state 8.
        if (launcher != null && launcher.getState() == 7) {
            launcher.setState(9);
        }
        DragItem item = dragController.startDrag(child, this, (ItemInfo) child.getTag(), cellInfo);
        // When startDrag returns null, nothing is recorded and the screen is not told.
        if (item != null) {
            dragItem = item;
            // Only a child sitting in a CellLayout inside a CellScreen forwards the drag start.
            if (child.getParent() instanceof CellLayout && child.getParent().getParent() instanceof CellScreen) {
                ((CellScreen) child.getParent().getParent()).forwardDragStart(item);
            }
        }
    }

    /** Ends a pending add or drag feedback, as after a picker returned. */
    void resetPendingState() {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is reset, the placeholder included.
            getCellLayoutAt(i).onDragExit(null);
        }
    }

    /** The preview of all screens shows instead of the screens, or goes. */
    void setPreviewMode(boolean show) {
        if (workspacePreview != null) {
            workspacePreview.show(show);
        }
        // Invisible while the preview shows, which also turns off drops (isDropEnabled).
        setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /** A scroll left unfinished when the launcher stopped ends on its page. */
    void onStart() {
        if (!mScroller.isFinished() && targetPage != -1) {
            setCurrentPage(targetPage);
        }
    }

    void onStop() {
        if (!mScroller.isFinished()) {
            // On stopping, a running scroll settles on its target page, or on the current page
            // when there is none.
            setCurrentPage(targetPage != -1 ? targetPage : currentPage);
        }
    }

    /** The wallpaper follows the pages: offset 0 on the first screen, 1 on the last. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // E.g. 5 screens 1080 wide give a range of 4320, and l 2160 gives offset 0.5. The
        // placeholder is left out of the range, so scrolling onto it holds the offset at 1.
        int range = (getScreenCount() - 1) * getWidth();
        if (launcher != null && launcher.getDragLayer() != null) {
            launcher.setWorkspaceScroll(1.0f, 0.0f, 1.0f,
                    range > 0 ? Math.max(0.0f, Math.min(1.0f, (float) l / range)) : 0.0f);
        }
    }

    // DropTarget

    @Override
    public boolean isDropEnabled() {
        return getVisibility() == View.VISIBLE;
    }

    /** A folder icon under the point takes shortcuts dropped on it. */
    @Override
    public DropTarget getDropTarget(DragItem item) {
        CellScreen screen = getCellScreenAt(currentPage);
        // Only shortcuts can go into folders, and the placeholder page holds none.
        if (screen == null || screen.isNewScreenAdded() || !(item.itemInfo instanceof ShortcutInfo)) {
            return null;
        }
        float[] point = {item.x, item.y};
        // The point is mapped into the shrunk screen's own coordinates before it is turned into a
        // cell.
        screen.mapTouchPoint(point);
        CellLayout layout = screen.getCellLayout();
        int[] cell = layout.pointToCell((int) point[0], (int) point[1], 1, 1);
        View child = layout.getChildAtCell(cell[0], cell[1]);
        // The dragged view itself is skipped, so a folder icon is never a target for its own drag.
        if (child instanceof FolderIcon && child != item.view) {
            return (DropTarget) child;
        }
        return null;
    }

    @Override
    public boolean canAcceptDrop(DragItem item) {
        CellScreen screen = getCellScreenAt(currentPage);
        if (screen == null || screen.isNewScreenAdded()) {
            return false;
        }
        // The item's position is mapped first, so the layout checks the cell actually under it.
        screen.mapItemPosition(item);
        return screen.getCellLayout().canAcceptDrop(item, viewOf(item));
    }

    /** The dragged view when it came from a screen or the hot seats, else null (a new one is made). */
    private View viewOf(DragItem item) {
        View view = item.view;
        // The view counts only while it still shows this item and sits in a cell layout or the hot
        // seats.
        if (view != null && item.itemInfo == view.getTag() && (view.getParent() instanceof CellLayout
                || view.getParent() instanceof HotSeats)) {
            return view;
        }
        return null;
    }

    @Override
    public boolean acceptDrop(DragItem item) {
        CellScreen screen = getCellScreenAt(currentPage);
        if (screen == null || screen.isNewScreenAdded()) {
            return false;
        }
        View view = viewOf(item);
        boolean accepted = screen.acceptDrop(item, view);
        if (accepted) {
            View placed = view;
            CellLayout layout = screen.getCellLayout();
            if (placed == null) {
                // With no existing view, the one the screen just made is taken to be the layout's
                // last child.
                placed = layout.getChildAt(layout.getChildCount() - 1);
            }
            addToLayoutListener(placed);
        }
        return accepted;
    }

    private void addToLayoutListener(View child) {
        // Only long-clickable views and badge icons get the wrapping listener.
        if (child != null && (child.isLongClickable() || child instanceof IconBadgeView)) {
            child.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (v.getParent() instanceof CellLayout) {
                        ((CellLayout) v.getParent()).setTagForChild(v);
                    }
                    return longClickListener != null && longClickListener.onLongClick(v);
                }
            });
        }
    }

    @Override
    public void onDragEnter(DragItem item) {
        CellScreen screen = getCellScreenAt(currentPage);
        if (screen != null) {
            screen.onDragEnter(item);
        }
    }

    @Override
    public void onDragOver(DragItem item) {
        CellScreen screen = getCellScreenAt(currentPage);
        // The placeholder page gets no drag-over feedback.
        if (screen != null && !screen.isNewScreenAdded()) {
            screen.mapItemPosition(item);
            screen.getCellLayout().onDragOver(item);
        }
    }

    @Override
    public void onDragExit(DragItem item) {
        CellScreen screen = getCellScreenAt(currentPage);
        if (screen != null) {
            screen.onDragExit(item);
        }
    }

    // DragSource

    @Override
    public void animateDragStart() {
    }

    /**
     * A drag begun here ends: taken elsewhere (delete zone, folder, hot seats) the view leaves its
     * cell; refused it shows again in its place. A drag from the normal state returns to it.
     */
    @Override
    public void onDropCompleted(DragSourceHandle target, ItemInfo itemInfo, int dropAction) {
        DragItem item = dragItem;
        // Cleared first, so a second call finds no drag to finish.
        dragItem = null;
        if (item != null && item.view != null) {
            View view = item.view;
            // The view leaves its cell only when the drop was accepted by another target and the
            // view still shows the dropped item. A drop back onto this workspace is left to the
            // layouts.
            if (dropAction == DROP_ACCEPTED && target != this && view.getParent() instanceof CellLayout
                    && view.getTag() == itemInfo) {
                ((CellLayout) view.getParent()).removeItem(view);
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            // Every layout clears its drag feedback, whichever screen the drag ended on.
            getCellLayoutAt(i).onDragEnd();
        }
        // Returns to normal only when the drag itself raised the state to 9.
        if (launcher != null && launcher.getState() == 9) {
            launcher.setState(7);
        }
    }

    @Override
    public boolean isRemovable(DragItem item) {
        // Items marked retained cannot be removed by a drag.
        return !item.itemInfo.retained;
    }

    @Override
    public boolean acceptsDrops() {
        return true;
    }
}
