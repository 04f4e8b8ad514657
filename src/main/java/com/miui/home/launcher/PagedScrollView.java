/*
 * Paged scroll view that passes its touch callbacks to inherited methods and, while the touch
 * state is 5, schedules a delayed page turn when the pointer is within 30 px of either side.
 * edgeScrollState records whether such a turn is pending, so only one is posted, and moving back
 * toward the middle cancels it. Page stepping stays within the valid page range, and drops and
 * scrolling are always allowed.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PagedScrollView extends miui.widget.d implements TouchScrollListener {
    /**
     * 0 means no edge scroll is pending and 1 means edgeScroller has been posted; these are the
     * only values the shown code sets.
     */
    protected int edgeScrollState = 0;
    protected EdgeScrollRunnable edgeScroller = new EdgeScrollRunnable(this);
    /**
     * Created with the constructing thread's Looper, so the view must be built on a thread that
     * has one.
     */
    protected Handler handler = new Handler();

    public PagedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onTouchDown(MotionEvent ev, int slop) {
        // Down, move and up each pass the event and slop unchanged to an inherited method.
        super.b(ev, slop);
    }

    @Override
    public void onTouchMove(MotionEvent ev, int slop) {
        super.c(ev, slop);
    }

    @Override
    public void onTouchUp(MotionEvent ev, int slop) {
        super.d(ev, slop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean rightEdge = true;
        // The superclass handles the event first, and its return value is ignored.
        super.onTouchEvent(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // While in state 5, moving near the left or right edge schedules a delayed page scroll.
                if (getTouchState() == 5) {
                    int ptrIndex = ev.findPointerIndex(activePointerId);
                    int x = (int) ev.getX(ptrIndex);
                    // Example with a width of 480: x 10 is the left edge, x 460 exceeds 450 and is
                    // the right edge, and x 200 is neither.
                    if (x < 30 || x > getWidth() - 30) {
                        // Only the first move into an edge zone posts; later moves there leave the
                        // pending scroll as it is.
                        if (this.edgeScrollState == 0) {
                            this.edgeScrollState = 1;
                            if (x < 30) {
                                rightEdge = false;
                            }
                            // Direction 1 means the right edge and 0 the left.
                            this.edgeScroller.setDirection(rightEdge ? 1 : 0);
                            this.handler.postDelayed(this.edgeScroller, 600);
                        }
                    } else if (this.edgeScrollState == 1) {
                        this.edgeScrollState = 0;
                        this.handler.removeCallbacks(this.edgeScroller);
                    }
                }
                // The event is always consumed.
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean onDropAccepted(int gestureType, int flingAlpha, int flingDistance) {
        return true;
    }

    @Override
    public void scrollToPreviousScreen() {
        // Uses currentPage once the scroller has finished and targetPage while it is still
        // moving; never passes a target below 0.
        if (this.mScroller.isFinished()) {
            if (this.currentPage > 0) {
                snapToPage(this.currentPage - 1);
            }
        } else if (this.targetPage > 0) {
            snapToPage(this.targetPage - 1);
        }
    }

    @Override
    public void scrollToNextScreen() {
        // Uses currentPage once the scroller has finished and targetPage while it is still
        // moving; never passes a target above getPageCount() - 1.
        if (this.mScroller.isFinished()) {
            if (this.currentPage < getPageCount() - 1) {
                snapToPage(this.currentPage + 1);
            }
        } else if (this.targetPage < getPageCount() - 1) {
            snapToPage(this.targetPage + 1);
        }
    }

    @Override
    public boolean canScroll() {
        return true;
    }
}
