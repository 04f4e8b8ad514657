/*
 * Stand-in for miui.widget.d, the framework's paged screen view (not served by any registry):
 * horizontal pages side by side, one page wide each, scrolled by touch and snapped to a page.
 * Touch states: 0 at rest, 1 scrolling; subclasses set their own (ThumbnailPagedView uses 5 for an
 * item drag). b, c and d are the down, move and up steps of a gesture with a given touch slop.
 */
package miui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

public class d extends ViewGroup {
    protected Scroller mScroller;
    /** The page shown once no scroll is under way. */
    protected int currentPage = 0;
    /** The page a running snap goes to, -1 when none runs. */
    protected int targetPage = -1;
    protected int activePointerId = -1;
    protected float touchX;
    protected float touchY;
    protected int headerHeight = 0;
    protected int footerHeight = 0;
    protected View.OnLongClickListener longClickListener;

    private int touchState = 0;
    private float downX;
    private float lastMotionX;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            stepScroll();
        }
    };

    public d(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
        setHorizontalScrollBarEnabled(false);
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPage(int index) {
        return getChildAt(index);
    }

    public void removePage(int index) {
        removeViewAt(index);
    }

    public void removePages(int start, int count) {
        if (count > 0) {
            removeViews(start, count);
        }
    }

    public int getTouchState() {
        return touchState;
    }

    public void setTouchState(MotionEvent ev, int state) {
        touchState = state;
        if (ev != null) {
            lastMotionX = ev.getX(0);
            activePointerId = ev.getPointerId(0);
        }
    }

    private int pageWidth() {
        return getWidth();
    }

    private int clampPage(int page) {
        return Math.max(0, Math.min(page, getPageCount() - 1));
    }

    /** Jumps to the page at once, ending any running snap. */
    public void setCurrentPage(int page) {
        page = clampPage(page);
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        removeCallbacks(scrollStep);
        currentPage = page;
        targetPage = -1;
        scrollTo(page * pageWidth(), 0);
        invalidate();
    }

    /** Brings the scroll position in line with the page unless a snap is running. */
    protected void updateCurrentPage(int page) {
        if (targetPage == -1) {
            scrollTo(clampPage(page) * pageWidth(), 0);
        }
    }

    /** Scrolls smoothly to the page; the page becomes current when the scroll ends. */
    public void snapToPage(int page) {
        page = clampPage(page);
        if (pageWidth() == 0) {
            setCurrentPage(page);
            return;
        }
        int dx = page * pageWidth() - getScrollX();
        if (dx == 0) {
            if (page != currentPage || targetPage != -1) {
                setCurrentPage(page);
            }
            return;
        }
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        targetPage = page;
        int duration = Math.min(500, 200 + Math.abs(dx) * 300 / Math.max(1, pageWidth()));
        mScroller.startScroll(getScrollX(), 0, dx, 0, duration);
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
        invalidate();
    }

    private void stepScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            if (!mScroller.isFinished()) {
                postOnAnimation(scrollStep);
                return;
            }
        }
        if (targetPage != -1) {
            setCurrentPage(targetPage);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private int pointerIndex(MotionEvent ev) {
        int index = ev.findPointerIndex(activePointerId);
        return index < 0 ? 0 : index;
    }

    /** Down: a press on a moving page stops it and takes it over as a scroll. */
    public void b(MotionEvent ev, int slop) {
        activePointerId = ev.getPointerId(0);
        downX = lastMotionX = touchX = ev.getX(0);
        touchY = ev.getY(0);
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        trackVelocity(ev);
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            removeCallbacks(scrollStep);
            touchState = 1;
        } else if (touchState != 5) {
            touchState = 0;
        }
    }

    /** Move: past the slop the pages follow the finger, within the first and last page. */
    public void c(MotionEvent ev, int slop) {
        trackVelocity(ev);
        int index = pointerIndex(ev);
        float x = ev.getX(index);
        touchX = x;
        touchY = ev.getY(index);
        if (touchState == 0 && Math.abs(x - downX) > slop) {
            touchState = 1;
            lastMotionX = x;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        if (touchState == 1) {
            int maxX = Math.max(0, (getPageCount() - 1) * pageWidth());
            int newX = Math.max(0, Math.min(maxX, getScrollX() + (int) (lastMotionX - x)));
            scrollTo(newX, 0);
            lastMotionX = x;
        }
    }

    /** Up: a fling turns one page, otherwise the nearest page is snapped to. */
    public void d(MotionEvent ev, int slop) {
        trackVelocity(ev);
        if (touchState == 1 && pageWidth() > 0) {
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getXVelocity(activePointerId);
            int nearest = (getScrollX() + pageWidth() / 2) / pageWidth();
            int from = targetPage != -1 ? targetPage : currentPage;
            if (velocity > minFlingVelocity && from > 0) {
                snapToPage(Math.min(nearest, from - 1));
            } else if (velocity < -minFlingVelocity && from < getPageCount() - 1) {
                snapToPage(Math.max(nearest, from + 1));
            } else {
                snapToPage(nearest);
            }
        } else if (targetPage == -1 && getScrollX() != currentPage * pageWidth()) {
            snapToPage(currentPage);
        }
        touchState = 0;
        activePointerId = -1;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Hands a gesture's down, move and up to b, c and d. */
    private void step(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                b(ev, touchSlop);
                break;
            case MotionEvent.ACTION_MOVE:
                c(ev, touchSlop);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                d(ev, touchSlop);
                break;
            default:
                break;
        }
    }

    /** Takes the gesture once it scrolls; an up ends no scroll that never began. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean up = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (up && touchState == 0) {
            return false;
        }
        step(ev);
        return up || touchState != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        step(ev);
        int index = ev.getActionIndex();
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP && ev.getPointerId(index) == activePointerId) {
            int other = index == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(other);
            lastMotionX = ev.getX(other);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int pageW = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int pageH = Math.max(0, height - getPaddingTop() - getPaddingBottom() - headerHeight - footerHeight);
        int ws = MeasureSpec.makeMeasureSpec(pageW, MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(pageH, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(ws, hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int top = getPaddingTop() + headerHeight;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = i * width + getPaddingLeft();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (targetPage == -1 && touchState != 1) {
            scrollTo(clampPage(currentPage) * width, 0);
        }
    }
}
