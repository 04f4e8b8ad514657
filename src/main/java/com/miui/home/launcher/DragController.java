/*
 * Tracks a single drag in dragItem: startDrag refuses while one is active or before setDragLayer,
 * and endDrag clears it, along with lastTarget and baseTarget, before any callback runs. Touch
 * points are kept in DragLayer coordinates and turned into each target's own coordinates by
 * setLocalPosition before every target callback, because findDropTarget and a target's
 * getDropTarget both change dragItem.x/y. Sources and targets are kept in lists without
 * duplicates, and the source list is copied before sources are notified, so they may change it
 * during callbacks.
 */
package com.miui.home.launcher;

import android.graphics.Rect;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Moves a dragged item from its source to a drop target. A drag starts with startDrag (from
 * Workspace.beginDrag, a folder item or the widget strip); from then on the DragLayer hands every
 * touch event here (its onInterceptTouchEvent and onTouchEvent return this class's), the drag view
 * follows the finger, the target under it hears onDragEnter/Over/Exit, and lifting the finger asks
 * it canAcceptDrop, then acceptDrop, before the sources hear onDropCompleted. Hovering near the
 * left or right edge over the workspace scrolls it a screen through the TouchScrollListener.
 * FolderCling and Folder hold it as their folder state listener.
 */
public class DragController {
    /** Hover time at an edge before the workspace scrolls, as PagedScrollView waits. */
    private static final int EDGE_SCROLL_DELAY = 600;

    private final Launcher launcher;
    /**
     * Created on the constructing thread's looper; the edge scroller runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Kept in the order added, without duplicates; findDropTarget searches targets from the last
     * one added.
     */
    private final ArrayList<DragSource> dragSources = new ArrayList<DragSource>();
    private final ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();
    /**
     * Scratch arrays and a rectangle reused on every move, so moves allocate none of their own.
     */
    private final int[] location = new int[2];
    private final int[] layerLocation = new int[2];
    private final Rect rect = new Rect();
    /**
     * 20 dp in pixels, e.g. 40 px at density 2.0.
     */
    private final int edgeWidth;

    private DragLayer dragLayer;
    private Workspace workspace;
    private TouchScrollListener scrollListener;

    /**
     * Non-null exactly while a drag is in progress; every handler checks it first.
     */
    private DragItem dragItem;
    /**
     * The target that last heard onDragEnter, kept so it can be told onDragExit when the finger
     * leaves it.
     */
    private DropTarget lastTarget;
    /**
     * The target hit directly by the point, before any hand-over; edge scrolling only runs while
     * this is the workspace.
     */
    private DropTarget baseTarget;
    /** Last touch point, in DragLayer coordinates. */
    private float touchX;
    private float touchY;
    /** Where the finger holds the picked-up view, from its top-left corner. */
    private float offsetX;
    private float offsetY;
    /**
     * -1 for none, 0 towards the previous screen, 1 towards the next.
     */
    private int scrollDirection = -1;

    private final Runnable edgeScroller = new Runnable() {
        public void run() {
            // Stops when the drag has ended, no listener is set or the listener cannot scroll;
            // resetting the direction lets updateEdgeScroll post the scroller again later.
            if (dragItem == null || scrollListener == null || !scrollListener.canScroll()) {
                scrollDirection = -1;
                return;
            }
            if (scrollDirection == 0) {
                scrollListener.scrollToPreviousScreen();
            } else if (scrollDirection == 1) {
                scrollListener.scrollToNextScreen();
            }
            // Staying at the edge goes on scrolling, one screen per delay.
            handler.postDelayed(this, EDGE_SCROLL_DELAY);
        }
    };

    public DragController(Launcher launcher) {
        this.launcher = launcher;
        edgeWidth = (int) (20 * launcher.getResources().getDisplayMetrics().density);
    }

    public void setDragLayer(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    /** The hot seats are a drop target like the workspace and the delete zone. */
    public void setHotSeats(HotSeats hotSeats) {
        addDropTarget(hotSeats);
    }

    public void setTouchScrollListener(TouchScrollListener listener) {
        this.scrollListener = listener;
    }

    public void addDragSource(DragSource source) {
        if (!dragSources.contains(source)) {
            dragSources.add(source);
        }
    }

    public void addDropTarget(DropTarget target) {
        if (!dropTargets.contains(target)) {
            dropTargets.add(target);
        }
    }

    /**
     * A target removed while the drag is over it is told onDragExit first.
     */
    public void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
        if (lastTarget == target || baseTarget == target) {
            if (dragItem != null && lastTarget != null) {
                lastTarget.onDragExit(dragItem);
            }
            lastTarget = null;
            baseTarget = null;
        }
    }

    /**
     * Starts dragging view (its picture follows the finger from where it holds the view). source
     * hears how the drag ends; cellInfo is the cell the drag starts from, or null.
     */
    public DragItem startDrag(View view, DragSource source, ItemInfo itemInfo, CellInfo cellInfo) {
        // One drag at a time: a second start, or a start before setDragLayer, returns null.
        if (dragLayer == null || dragItem != null) {
            return null;
        }
        DragItem item = new DragItem(source, view, itemInfo, cellInfo);
        // Both locations are in window coordinates, so their difference is the view's place inside
        // the DragLayer, where touchX and touchY are measured.
        dragLayer.getLocationInWindow(layerLocation);
        view.getLocationInWindow(location);
        int viewLeft = location[0] - layerLocation[0];
        int viewTop = location[1] - layerLocation[1];
        // Without a touch inside the view (a drag started by code) the finger is at its centre.
        if (touchX < viewLeft || touchX > viewLeft + view.getWidth()
                || touchY < viewTop || touchY > viewTop + view.getHeight()) {
            touchX = viewLeft + view.getWidth() / 2.0f;
            touchY = viewTop + view.getHeight() / 2.0f;
        }
        // e.g. a view at 100,200 touched at 130,260 is held at offset 30,60, and moveTo keeps the
        // drag view's corner at the finger minus this offset.
        offsetX = touchX - viewLeft;
        offsetY = touchY - viewTop;

        DragView dragView = new DragView(launcher, view);
        item.dragView = dragView;
        dragLayer.addView(dragView, new ViewGroup.LayoutParams(
                Math.max(1, view.getWidth()), Math.max(1, view.getHeight())));
        dragItem = item;
        lastTarget = null;
        baseTarget = null;
        // A copy is iterated so a source may add or remove sources inside animateDragStart.
        for (DragSource dragSource : new ArrayList<DragSource>(dragSources)) {
            dragSource.animateDragStart();
        }
        // Places the drag view under the finger and tells the first target onDragEnter straight
        // away.
        moveTo(touchX, touchY);
        return item;
    }

    /**
     * For the DragLayer's onInterceptTouchEvent: true while dragging, so the layer takes the
     * events from its children.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (dragItem != null && action != MotionEvent.ACTION_DOWN) {
            // During a drag each event is handled here first; an up ends the drag, so the second
            // test still claims that event.
            onTouchEvent(ev);
            return dragItem != null || action == MotionEvent.ACTION_UP;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Without a drag, the latest down or move point is remembered, so a later startDrag
            // knows where the finger holds the view.
            touchX = ev.getX();
            touchY = ev.getY();
        }
        return dragItem != null;
    }

    /**
     * For the DragLayer's onTouchEvent: consumes the events of a drag.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragItem == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // A down during a drag is treated as a move.
            moveTo(ev.getX(), ev.getY());
            break;
        case MotionEvent.ACTION_UP:
            drop(ev.getX(), ev.getY());
            break;
        case MotionEvent.ACTION_CANCEL:
            cancelDrag();
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * For the DragLayer: keys are held back during a drag, and Back ends it without a drop.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dragItem == null) {
            return false;
        }
        // Only the release of Back cancels; its press and every other key are swallowed while
        // dragging.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            cancelDrag();
        }
        return true;
    }

    /**
     * Ends a drag without a drop: the item goes back to its source.
     */
    public void cancelDrag() {
        if (dragItem == null) {
            return;
        }
        if (lastTarget != null) {
            // The exit callback gets the last point in the target's own coordinates, as it would
            // during a move.
            setLocalPosition(lastTarget, touchX, touchY);
            lastTarget.onDragExit(dragItem);
        }
        // With no target and no acceptance, every source sees DROP_REFUSED.
        endDrag(null, false);
    }

    void onPause() {
        cancelDrag();
    }

    private void moveTo(float x, float y) {
        touchX = x;
        touchY = y;
        DragView dragView = dragItem.dragView;
        // Translation moves the drag view without a new layout pass of the layer.
        dragView.setTranslationX(x - offsetX);
        dragView.setTranslationY(y - offsetY);

        DropTarget target = findDropTarget(x, y);
        // On a change of target the old one hears onDragExit before the new one hears onDragEnter;
        // a target that stays under the finger hears onDragOver.
        if (target != lastTarget) {
            if (lastTarget != null) {
                setLocalPosition(lastTarget, x, y);
                lastTarget.onDragExit(dragItem);
            }
            lastTarget = target;
            if (target != null) {
                setLocalPosition(target, x, y);
                target.onDragEnter(dragItem);
            }
        } else if (target != null) {
            setLocalPosition(target, x, y);
            target.onDragOver(dragItem);
        }
        // Runs after findDropTarget, which has just set the baseTarget that this reads.
        updateEdgeScroll(x);
    }

    private void updateEdgeScroll(float x) {
        int direction = -1;
        if (scrollListener != null && baseTarget == workspace && dragLayer != null) {
            // Only the two edge strips count, and only while the finger's direct target is the
            // workspace: with edgeWidth 40 on a 720 px layer, x below 40 means previous and x
            // above 680 means next.
            if (x < edgeWidth) {
                direction = 0;
            } else if (x > dragLayer.getWidth() - edgeWidth) {
                direction = 1;
            }
        }
        // The timer restarts only when the direction changes, so moving within a strip does not
        // delay the scroll, and leaving the strip cancels it.
        if (direction != scrollDirection) {
            handler.removeCallbacks(edgeScroller);
            scrollDirection = direction;
            if (direction != -1) {
                handler.postDelayed(edgeScroller, EDGE_SCROLL_DELAY);
            }
        }
    }

    private void drop(float x, float y) {
        touchX = x;
        touchY = y;
        // The target is found again at the lifting point rather than taken from lastTarget.
        DropTarget target = findDropTarget(x, y);
        // The hovered target hears onDragExit before the drop, so it can clear its hover state
        // before acceptDrop runs.
        if (lastTarget != null) {
            setLocalPosition(lastTarget, x, y);
            lastTarget.onDragExit(dragItem);
        }
        boolean accepted = false;
        if (target != null) {
            setLocalPosition(target, x, y);
            if (target.canAcceptDrop(dragItem)) {
                // canAcceptDrop may have moved the point (a scaled editing screen maps it).
                setLocalPosition(target, x, y);
                accepted = target.acceptDrop(dragItem);
            }
        }
        // A refused drop, or one with no target, still ends the drag, with accepted false.
        endDrag(target, accepted);
    }

    private void endDrag(DropTarget target, boolean accepted) {
        // The item is kept locally because dragItem is cleared before any callback.
        DragItem item = dragItem;
        handler.removeCallbacks(edgeScroller);
        scrollDirection = -1;
        // Cleared before the sources hear the result, so a callback that starts a new drag is not
        // refused.
        dragItem = null;
        lastTarget = null;
        baseTarget = null;
        if (dragLayer != null) {
            // The drag view leaves the layer before the drop animation runs from it to the
            // original view.
            dragLayer.removeView(item.dragView);
            dragLayer.animateDrop(item.dragView, item.view);
        }
        int action = accepted ? DragSource.DROP_ACCEPTED : DragSource.DROP_REFUSED;
        // The drag's own source hears first, then every other registered source, all with the same
        // target and action.
        if (item.source != null) {
            item.source.onDropCompleted(target, item.itemInfo, action);
        }
        for (DragSource dragSource : new ArrayList<DragSource>(dragSources)) {
            if (dragSource != item.source) {
                dragSource.onDropCompleted(target, item.itemInfo, action);
            }
        }
    }

    /**
     * The shown, enabled target added last (targets are added in the order they lie on top of
     * each other) whose window rectangle holds the point, then as far as its getDropTarget hands
     * the drag on. dragItem.x/y are left in the found target's coordinates.
     */
    private DropTarget findDropTarget(float x, float y) {
        dragLayer.getLocationInWindow(layerLocation);
        // Targets are compared in window coordinates, so the point is moved out of the layer's
        // space.
        int windowX = (int) x + layerLocation[0];
        int windowY = (int) y + layerLocation[1];
        DropTarget found = null;
        for (int i = dropTargets.size() - 1; i >= 0 && found == null; i--) {
            DropTarget target = dropTargets.get(i);
            // A target that is not a View has no rectangle to hit and is skipped here.
            if (!(target instanceof View) || !target.isDropEnabled()) {
                continue;
            }
            View view = (View) target;
            if (!view.isShown()) {
                continue;
            }
            view.getLocationInWindow(location);
            rect.set(location[0], location[1], location[0] + view.getWidth(),
                    location[1] + view.getHeight());
            if (rect.contains(windowX, windowY)) {
                found = target;
            }
        }
        // Recorded before any hand-over, so edge scrolling knows the workspace was hit even when a
        // target inside it takes the drag.
        baseTarget = found;
        DropTarget target = found;
        // A target may hand the drag over, for example the workspace to the folder icon under
        // the finger; a chain is followed a few steps at most.
        for (int i = 0; target != null && i < 4; i++) {
            // Each target in the chain is asked with dragItem.x/y in its own coordinates.
            setLocalPosition(target, x, y);
            DropTarget next = target.getDropTarget(dragItem);
            if (next == null || next == target) {
                break;
            }
            target = next;
        }
        return target;
    }

    /**
     * Puts the drag view's centre, given the finger at x, y of the DragLayer, into the target's
     * coordinates.
     */
    private void setLocalPosition(DropTarget target, float x, float y) {
        float centerX = x - offsetX + dragItem.dragView.getMeasuredWidth() / 2.0f;
        float centerY = y - offsetY + dragItem.dragView.getMeasuredHeight() / 2.0f;
        // Before the drag view is measured its size is zero, so the original view's size gives the
        // centre instead.
        if (dragItem.dragView.getMeasuredWidth() == 0) {
            centerX = x - offsetX + dragItem.view.getWidth() / 2.0f;
            centerY = y - offsetY + dragItem.view.getHeight() / 2.0f;
        }
        dragLayer.getLocationInWindow(layerLocation);
        if (target instanceof View) {
            ((View) target).getLocationInWindow(location);
        } else {
            // A target that is not a View gets the layer's coordinates unchanged.
            location[0] = layerLocation[0];
            location[1] = layerLocation[1];
        }
        // e.g. the finger at 130,260 with offset 30,60 and a 100x120 drag view gives a centre of
        // 150,260; with the layer at window 0,50 and the target at 0,150, the target sees 150,160.
        dragItem.x = (int) (centerX + layerLocation[0] - location[0]);
        dragItem.y = (int) (centerY + layerLocation[1] - location[1]);
    }
}
