/*
 * A View whose frames are paced by a separate RenderThread, while the drawing itself happens here
 * on the UI thread. onDraw ticks and renders the root under the root's own monitor, counts the
 * frame and wakes anything waiting on mFrameLock. Touches go to the render thread, and the view
 * claims them only when the root reports it used the last one. The volatile flags and the two lock
 * objects are what the UI thread and the render thread share.
 */
package miui.app.screenelement;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a root. Its RenderThread, started when the view is attached, initialises the root and
 * asks for frames at the root's frame rate; each frame ticks and renders the root here. The view
 * starts paused: onResume lets frames run, onPause stops them, finish ends the thread.
 */
public class AdvancedView extends View {
    final ScreenElementRoot mRoot;
    final int mFrameRate;
    /**
     * Notified by onResume, so a thread waiting for mPaused to clear wakes up.
     */
    final Object mResumeLock = new Object();
    /**
     * Notified after every drawn frame and again by finish.
     */
    final Object mFrameLock = new Object();
    /**
     * While false, onDraw draws nothing and onTouchEvent refuses every event.
     */
    volatile boolean mStarted;
    volatile boolean mPaused = true;
    volatile boolean mFinished;
    volatile long mFrameCount;
    private RenderThread mRenderThread;

    public AdvancedView(Context context, ScreenElementRoot root) {
        super(context);
        this.mRoot = root;
        this.mFrameRate = root.getFrameRate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-attaching keeps the existing thread, and once finished no new thread is started.
        if (this.mRenderThread == null && !this.mFinished) {
            this.mRenderThread = new RenderThread(this);
            this.mRenderThread.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!this.mStarted) {
            return;
        }
        // Holding the root's monitor keeps any other thread that locks the root from changing it
        // in the middle of a frame.
        synchronized (this.mRoot) {
            this.mRoot.tick(SystemClock.elapsedRealtime());
            this.mRoot.render(canvas);
        }
        this.mFrameCount++;
        // Threads waiting on mFrameLock learn that a frame has been drawn.
        synchronized (this.mFrameLock) {
            this.mFrameLock.notifyAll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.mRenderThread == null || !this.mStarted) {
            return false;
        }
        this.mRenderThread.handleTouchEvent(event);
        // Unused touches go on to the parent (the launcher's long press, for one); a taken press
        // keeps the parent (the workspace's scroll, for one) from intercepting the rest.
        if (this.mRoot.isTouchHandled()) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    public void onPause() {
        this.mPaused = true;
    }

    public void onResume() {
        synchronized (this.mResumeLock) {
            this.mPaused = false;
            this.mResumeLock.notifyAll();
        }
    }

    public void finish() {
        this.mFinished = true;
        // Clearing mPaused and notifying both locks wakes a thread blocked on either one, so it
        // can see mFinished; the view stays unpaused afterwards.
        onResume();
        synchronized (this.mFrameLock) {
            this.mFrameLock.notifyAll();
        }
    }
}
