/*
 * Divides its padded area into countX by countY cells, whose pixel size is fixed in onMeasure, and
 * places each child at its LayoutParams cell, sized to its span times the cell size. Occupancy is
 * never stored: occupied rebuilds a boolean grid from the children on every call, and fits,
 * findVacantCell, canAcceptDrop and acceptDrop all test against that grid. A drag goes through
 * onDragStart, then onDragEnter, onDragOver and onDragExit to draw an outline, then canAcceptDrop
 * and acceptDrop, and finally onDragEnd; acceptDrop also writes the new place to the database.
 * Touch handling records the pressed cell as the tag and drives a LongClickHost keyed by
 * pressToken.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.miui.mihome.R;

/**
 * The grid of one screen: countX by countY cells filling the view, each child placed by its
 * LayoutParams (cell and span). Its tag is a CellInfo for the cell last pressed, which
 * Launcher.onLongClick reads; a press on an empty cell or on a view that has no long-click of its
 * own is detected here through a LongClickHost.
 */
public class CellLayout extends ViewGroup {
    /**
     * Grid size read from resources and fixed for the life of the view; every array and index
     * below assumes it.
     */
    private final int countX;
    private final int countY;
    /**
     * Pixel size of one cell, set in onMeasure and zero until the first measure, which pointToCell
     * guards against with a floor of one.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * -1 until setScreenId is called; findVacantCell refuses every area while it stays -1.
     */
    private long screenId = -1L;
    private boolean editing;
    private boolean touchBlocked;
    /**
     * The child hidden while it is dragged away; refreshVisibility keeps it hidden, and removing
     * or dropping it clears this field.
     */
    private View draggingView;
    /**
     * Pixel rectangle of the cells under the drag point, drawn in onDraw; empty means no outline.
     */
    private final Rect dragOutline = new Rect();
    private final Paint outlinePaint = new Paint();
    /** A new token for every press, so a stale long-press check never fires for a later one. */
    private Object pressToken = new Marker();
    /**
     * Its ItemProvider reads pressToken at call time, not the token present at construction, so
     * each new press is seen as a new item.
     */
    private final LongClickHost longClickHost;

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        countX = res.getInteger(R.integer.cell_count_x);
        countY = res.getInteger(R.integer.cell_count_y);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // A stroke of two density-independent pixels, e.g. 4 px at density 2.0.
        outlinePaint.setStrokeWidth(res.getDisplayMetrics().density * 2);
        outlinePaint.setColor(0xC0FFFFFF);
        longClickHost = new LongClickHost(this, new ItemProvider() {
            @Override
            public Object provide() {
                return pressToken;
            }
        });
        // A ViewGroup skips onDraw by default, and the drag outline needs it to run.
        setWillNotDraw(false);
        // Children draw directly instead of from a drawing cache.
        setAlwaysDrawnWithCacheEnabled(false);
    }

    /**
     * Cells needed for a size in pixels, with the cell size of the resources: a size of up to one
     * cell takes one, at most the whole grid. result may be null.
     */
    static int[] calculateSpans(Resources res, int width, int height, int[] result) {
        if (result == null) {
            result = new int[2];
        }
        // The resource cell size is used, not the measured one, so this works before any layout
        // exists.
        int cw = res.getDimensionPixelSize(R.dimen.cell_width);
        int ch = res.getDimensionPixelSize(R.dimen.cell_height);
        // Rounds up: with 80 px cells, 170 px needs (170 + 79) / 80 = 3 cells; 0 px would give 0
        // and is raised to 1, and a size wider than the grid is capped at cell_count_x.
        result[0] = Math.max(1, Math.min(res.getInteger(R.integer.cell_count_x), (width + cw - 1) / cw));
        result[1] = Math.max(1, Math.min(res.getInteger(R.integer.cell_count_y), (height + ch - 1) / ch));
        return result;
    }

    public int[] getSpanForSize(int width, int height) {
        return calculateSpans(getResources(), width, height, null);
    }

    public void setScreenId(long id) {
        screenId = id;
    }

    public long getScreenId() {
        return screenId;
    }

    /** The index of this layout's screen in the workspace, -1 when it is not in one. */
    public int getScreenIndex() {
        // The index is that of the parent screen view among the grandparent's children; any other
        // nesting gives -1.
        ViewParent screen = getParent();
        if (screen instanceof View && screen.getParent() instanceof ViewGroup) {
            return ((ViewGroup) screen.getParent()).indexOfChild((View) screen);
        }
        return -1;
    }

    public void setEditing(boolean edit) {
        editing = edit;
        // Leaving editing drops any outline left over from a drag.
        if (!edit) {
            dragOutline.setEmpty();
        }
        invalidate();
    }

    public boolean isEditing() {
        return editing;
    }

    /** While blocked the layout takes no touch, so the screen's buttons below it get them. */
    public void setTouchBlocked(boolean blocked) {
        touchBlocked = blocked;
    }

    /** Every child is shown except the one being dragged away. */
    public void refreshVisibility() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            child.setVisibility(child == draggingView ? View.INVISIBLE : View.VISIBLE);
        }
        invalidate();
    }

    /** The child covering the cell, or null. */
    public View getChildAtCell(int x, int y) {
        // Each child's whole span is tested, so a cell in the middle of a 2x2 widget returns that
        // widget; children are scanned from the last added, so with overlaps the topmost wins.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (x >= lp.cellX && x < lp.cellX + lp.cellHSpan && y >= lp.cellY
                    && y < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    /**
     * Builds a fresh countX by countY map on every call from the children's params, clipped to the
     * grid so params out of range never index past it; ignore leaves one view's cells free, as
     * when that view is being moved.
     */
    private boolean[][] occupied(View ignore) {
        boolean[][] cells = new boolean[countX][countY];
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == ignore) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            for (int x = Math.max(0, lp.cellX); x < Math.min(countX, lp.cellX + lp.cellHSpan); x++) {
                for (int y = Math.max(0, lp.cellY); y < Math.min(countY, lp.cellY + lp.cellVSpan); y++) {
                    cells[x][y] = true;
                }
            }
        }
        return cells;
    }

    private static boolean fits(boolean[][] cells, int x, int y, int spanX, int spanY) {
        // An area that reaches past any edge is refused before any cell is read, which keeps the
        // loops below in range.
        if (x < 0 || y < 0 || x + spanX > cells.length || y + spanY > cells[0].length) {
            return false;
        }
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                if (cells[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The first free spanX by spanY area in reading order starting at cell x,y and wrapping
     * round to the top, or null when the screen has none (the placeholder page of editing mode,
     * screen id -1, has none). With ignoreDragging the view being dragged away counts as gone.
     */
    public int[] findVacantCell(int x, int y, int spanX, int spanY, boolean ignoreDragging) {
        if (screenId == -1L) {
            return null;
        }
        boolean[][] cells = occupied(ignoreDragging ? draggingView : null);
        // The start is clamped into the grid, so a start before the first cell or past the last
        // still scans; on a 4x4 grid, x=2 and y=1 start at 1*4+2 = 6 and visit 6 to 15, then 0 to
        // 5.
        int start = Math.max(0, Math.min(countX * countY - 1, y * countX + x));
        for (int n = 0; n < countX * countY; n++) {
            // Wrapping modulo the cell count visits every cell once, so null means that no
            // top-left cell fits.
            int index = (start + n) % (countX * countY);
            int cx = index % countX;
            int cy = index / countX;
            if (fits(cells, cx, cy, spanX, spanY)) {
                return new int[]{cx, cy};
            }
        }
        return null;
    }

    /** The cell whose area of the given span is centred nearest the point x,y of this view. */
    int[] pointToCell(int x, int y, int spanX, int spanY) {
        // Floors of one keep the divisions below defined before the first measure.
        int cw = Math.max(1, cellWidth);
        int ch = Math.max(1, cellHeight);
        // Subtracting half the extra span makes the point act as the area's centre: with 100 px
        // cells, no padding and spanX 2, x=260 gives (260 - 50) / 100 = 2, the area over cells 2
        // and 3 whose centre is 300.
        int cx = (x - getPaddingLeft() - (spanX - 1) * cw / 2) / cw;
        int cy = (y - getPaddingTop() - (spanY - 1) * ch / 2) / ch;
        // Clamped so the whole span stays on the grid: on 4 columns with spanX 2, a point at the
        // far right gives at most 2.
        cx = Math.max(0, Math.min(countX - spanX, cx));
        cy = Math.max(0, Math.min(countY - spanY, cy));
        return new int[]{cx, cy};
    }

    /** Whether the item can be dropped at the drag point (its own old place counts as free). */
    boolean canAcceptDrop(DragItem dragItem, View view) {
        if (dragItem.source instanceof WidgetThumbnailView) {
            return true; // the launcher looks for room from the drop cell, or shows the error
        }
        int[] cell = pointToCell(dragItem.x, dragItem.y, dragItem.itemInfo.spanX, dragItem.itemInfo.spanY);
        // view is left out of the occupancy, so moving an item onto part of its own cells is
        // allowed.
        return fits(occupied(view), cell[0], cell[1], dragItem.itemInfo.spanX, dragItem.itemInfo.spanY);
    }

    /**
     * Places the dragged item in the cells under the drag point when they are free (the item's
     * own old place counts as free): the view moves here (a new one is made when none is given)
     * and the row gets this screen and cell. False when the cells are taken.
     */
    boolean acceptDrop(DragItem dragItem, View view) {
        ItemInfo info = dragItem.itemInfo;
        int[] cell = pointToCell(dragItem.x, dragItem.y, info.spanX, info.spanY);
        // The thumbnail's source does the placing; only the drop cell is written into info first,
        // with no fit check here.
        if (dragItem.source instanceof WidgetThumbnailView) {
            info.cellX = cell[0];
            info.cellY = cell[1];
            ((WidgetThumbnailView) dragItem.source).placeItem(info);
            return true;
        }
        // The same test as canAcceptDrop, so a call made without it still refuses taken cells
        // before anything changes.
        if (!fits(occupied(view), cell[0], cell[1], info.spanX, info.spanY)) {
            return false;
        }
        Launcher launcher = (Launcher) getContext();
        // A drop with no view gets a new one from the launcher; if none can be made the drop fails
        // before the database or the layout is touched.
        if (view == null) {
            view = launcher.createItemView(this, info);
            if (view == null) {
                return false;
            }
        } else {
            // The view is taken from its old parent first, since addView needs a view with no
            // parent; going through removeItem also updates the old screen.
            detach(view);
        }
        // Once placed, this is no longer the dragged-away view, so refreshVisibility and onDragEnd
        // will not hide or touch it.
        if (view == draggingView) {
            draggingView = null;
        }
        view.setVisibility(View.VISIBLE);
        // The row is written before the view is added, and the params below carry the same cell
        // and span.
        LauncherModel.moveItemInDatabase(launcher, info, LauncherSettings.CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
        addView(view, -1, new LayoutParams(cell[0], cell[1], info.spanX, info.spanY));
        dragOutline.setEmpty();
        // Lets the enclosing CellScreen refresh its delete button now that the children have
        // changed.
        updateScreen();
        return true;
    }

    /** Takes the view from whatever holds it, a cell layout through removeItem. */
    static void detach(View view) {
        // A CellLayout parent goes through removeItem, so its dragged view and screen are updated;
        // a view with no parent is left as it is.
        if (view.getParent() instanceof CellLayout) {
            ((CellLayout) view.getParent()).removeItem(view);
        } else if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void removeItem(View view) {
        // Clearing this means a later onDragEnd leaves the removed view alone.
        if (view == draggingView) {
            draggingView = null;
        }
        removeView(view);
        updateScreen();
    }

    private void updateScreen() {
        if (getParent() instanceof CellScreen) {
            ((CellScreen) getParent()).updateDeleteButton();
        }
    }

    /** The dragged view leaves its place until the drop says where it goes. */
    void onDragStart(DragItem dragItem) {
        // Only a view that is a child of this layout is hidden; a drag from anywhere else leaves
        // draggingView unset.
        if (dragItem.view != null && dragItem.view.getParent() == this) {
            draggingView = dragItem.view;
            draggingView.setVisibility(View.INVISIBLE);
        }
    }

    /** The drag is over (dropped or refused): the view shows again wherever it is. */
    void onDragEnd() {
        if (draggingView != null) {
            draggingView.setVisibility(View.VISIBLE);
            draggingView = null;
        }
        dragOutline.setEmpty();
        invalidate();
    }

    void onDragEnter(DragItem dragItem) {
        onDragOver(dragItem);
    }

    /** Outlines the cells the item would take. */
    void onDragOver(DragItem dragItem) {
        int[] cell = pointToCell(dragItem.x, dragItem.y, dragItem.itemInfo.spanX, dragItem.itemInfo.spanY);
        // Uses the same cell choice as acceptDrop, so the outline shows where a drop would land:
        // cell 1,2 with 100 by 120 px cells, no padding and span 2x1 draws from 100,240 to
        // 300,360.
        int left = getPaddingLeft() + cell[0] * cellWidth;
        int top = getPaddingTop() + cell[1] * cellHeight;
        dragOutline.set(left, top, left + dragItem.itemInfo.spanX * cellWidth,
                top + dragItem.itemInfo.spanY * cellHeight);
        invalidate();
    }

    void onDragExit(DragItem dragItem) {
        dragOutline.setEmpty();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!dragOutline.isEmpty()) {
            canvas.drawRect(dragOutline, outlinePaint);
        }
    }

    /**
     * A point maps to one cell; when a child covers it, the child's own origin and span replace
     * it, so a press anywhere on a 2x2 widget reports the widget's top-left cell.
     */
    private CellInfo cellInfoAt(float x, float y) {
        CellInfo info = new CellInfo();
        int[] cell = pointToCell((int) x, (int) y, 1, 1);
        View child = getChildAtCell(cell[0], cell[1]);
        info.item = child;
        info.cellX = cell[0];
        info.cellY = cell[1];
        if (child != null) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            info.cellX = lp.cellX;
            info.cellY = lp.cellY;
            info.spanX = lp.cellHSpan;
            info.spanY = lp.cellVSpan;
        }
        info.screen = screenId;
        return info;
    }

    /** The cell of the child as CellInfo, made the tag before the child's long-click is handled. */
    void setTagForChild(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        CellInfo info = new CellInfo();
        info.item = child;
        info.cellX = lp.cellX;
        info.cellY = lp.cellY;
        info.spanX = lp.cellHSpan;
        info.spanY = lp.cellVSpan;
        info.screen = screenId;
        setTag(info);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // Kept in the host as well, since onTouchEvent never calls View's own handling, so only
        // the host detects long presses on this layout.
        super.setOnLongClickListener(listener);
        longClickHost.mOnLongClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchBlocked) {
            // Any pending long press is cancelled, as the rest of the gesture will not arrive
            // here; returning false lets the events reach the views below.
            longClickHost.cancelLongPress();
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A press notes its cell as the tag and, on an empty cell or a view with no long-click of its
     * own, waits for a long press. Once that has fired the rest of the gesture is taken from the
     * child, so a tapped icon is not also launched.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The tag is set on every down, before any child handles the touch, so the
                // long-click listener can read which cell was pressed.
                CellInfo info = cellInfoAt(ev.getX(), ev.getY());
                setTag(info);
                pressToken = new Marker();
                // Reset so that this new press is not intercepted at once because of the last
                // one's long press.
                longClickHost.hasPerformedLongPress = false;
                // A long-clickable child handles its own long press, so only empty cells and other
                // views are watched here.
                if (info.item == null || !info.item.isLongClickable()) {
                    longClickHost.postCheckForLongPress(ev);
                }
                break;
            default:
                // Later events of the gesture go to the host so it can follow or end the press.
                longClickHost.trackPress(ev);
                break;
        }
        return longClickHost.hasPerformedLongPress;
    }

    /** Takes a press on an empty cell so the rest of its gesture comes here too. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        longClickHost.trackPress(ev);
        // Returning true for the down keeps the gesture here.
        return true;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        longClickHost.cancelLongPress();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The offered size is taken whatever the spec's mode, so the parent's spec alone sets the
        // grid's size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Integer division drops the remainder: 720 px wide with no padding and 4 columns gives
        // 180 px cells, and 722 px also gives 180, leaving 2 px unused at the right.
        cellWidth = (width - getPaddingLeft() - getPaddingRight()) / countX;
        cellHeight = (height - getPaddingTop() - getPaddingBottom()) / countY;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Each child is made exactly the size of its span, whatever size the child asks for.
            child.measure(MeasureSpec.makeMeasureSpec(lp.cellHSpan * cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.cellVSpan * cellHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Positions come only from the params and the measured size, so changed params show
            // only after a new layout pass.
            int left = getPaddingLeft() + lp.cellX * cellWidth;
            int top = getPaddingTop() + lp.cellY * cellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // A view added with any other kind of params gets one from generateLayoutParams, at cell
        // 0,0 with span 1x1, so the caller's values are lost.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0, 1, 1);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(0, 0, 1, 1);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(0, 0, 1, 1);
    }

    /** A child's cell and span. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            // MATCH_PARENT plays no part in sizing, since onMeasure sizes children from their span
            // alone.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = spanX;
            this.cellVSpan = spanY;
        }
    }
}
