/*
 * Runs the render loop for an AdvancedView on its own thread. It initializes the root element,
 * then asks the view to redraw when the frame interval has passed or the root flags a redraw, and
 * waits on mFrameLock after each request. While paused, it parks on mResumeLock until notified,
 * with the root paused before the wait and resumed after it. Touch events reach the root under the
 * root's lock. About once a second it publishes the measured rate to the frame_rate variable, and
 * it finishes the root when the loop ends.
 */
package miui.app.screenelement;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import miui.app.screenelement.util.NumberBinding;

class RenderThread extends Thread {
    private long lastFrameTime;
    private NumberBinding fpsCounter;
    final AdvancedView view;
    // Minimum time between two frames, in milliseconds.
    private int frameInterval;

    public RenderThread(AdvancedView view) {
        super("MiAdvancedView RenderThread");
        this.view = view;
        // A frame rate of 0 makes the interval effectively infinite, so frames come only when the
        // root asks for a redraw; 30 gives 1000 / 30 = 33 ms.
        this.frameInterval = view.mFrameRate == 0 ? Integer.MAX_VALUE : 1000 / view.mFrameRate;
    }

    // The caller holds the lock on mResumeLock.
    private void waitForSignal() {
        try {
            // The wait releases mResumeLock until notified; an interrupt is logged and treated
            // like a wake-up.
            this.view.mResumeLock.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void handleTouchEvent(MotionEvent motionEvent) {
        // Locking mRoot serializes touch handling with any other code that synchronizes on the
        // root, and the redraw flag makes the loop draw the change promptly.
        synchronized (this.view.mRoot) {
            try {
                this.view.mRoot.onTouch(motionEvent);
                this.view.mRoot.setNeedsRedraw(true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("MiAdvancedView", e.toString());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.e("MiAdvancedView", e.toString());
            }
        }
    }

    @Override
    public void run() {
        Log.i("MiAdvancedView", "RenderThread started");
        // Prepares a Looper for this thread so that code run on it can create Handlers.
        Looper.prepare();
        this.fpsCounter = new NumberBinding("frame_rate", this.view.mRoot.getContext().variables);
        try {
            this.view.mRoot.init();
            // mStarted is set only after init returns without throwing, and a first draw is posted
            // at once.
            this.view.mStarted = true;
            this.view.postInvalidate();
            long measureStart = 0;
            while (!this.view.mFinished) {
                if (this.view.mPaused) {
                    synchronized (this.view.mResumeLock) {
                        // mPaused is checked again under the lock, so a resume that lands between
                        // the first check and taking the lock does not leave the thread waiting.
                        if (this.view.mPaused) {
                            this.view.mRoot.pause();
                            Log.i("MiAdvancedView", "RenderThread paused, waiting for signal");
                            waitForSignal();
                            Log.i("MiAdvancedView", "RenderThread resumed");
                            this.view.mRoot.resume();
                        }
                    }
                }
                if (!this.view.mFinished) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    // The first pass only opens the measurement window; no rate is published until
                    // 1000 ms have passed.
                    if (measureStart == 0) {
                        measureStart = elapsedRealtime;
                    } else {
                        long elapsed = elapsedRealtime - measureStart;
                        // Publish the measured frame rate about once per second.
                        if (elapsed >= 1000) {
                            // Example: 45 frames counted over 1500 ms gives 45 * 1000 / 1500 = 30.
                            this.fpsCounter.set((this.view.mFrameCount * 1000) / elapsed);
                            this.view.mFrameCount = 0;
                            measureStart = elapsedRealtime;
                        }
                    }
                    // A frame is posted when more than frameInterval ms have passed since the last
                    // one, or when the root flagged a redraw. The flag is cleared right after
                    // posting, so it triggers one frame.
                    if (elapsedRealtime - this.lastFrameTime > this.frameInterval || this.view.mRoot.needsRedraw()) {
                        synchronized (this.view.mFrameLock) {
                            this.view.postInvalidate();
                            this.lastFrameTime = elapsedRealtime;
                            this.view.mRoot.setNeedsRedraw(false);
                            try {
                                // The wait on mFrameLock is capped at 100 ms, so the loop
                                // continues even if no notification arrives.
                                this.view.mFrameLock.wait(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Sleeping 10 ms between checks keeps the loop from spinning while it
                        // polls.
                        Thread.sleep(10);
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MiAdvancedView", e.toString());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e("MiAdvancedView", e.toString());
        }
        // finish runs however the loop ended, including after init or the loop threw, and its own
        // failures are only logged.
        try {
            this.view.mRoot.finish();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MiAdvancedView", e.toString());
        }
        Log.i("MiAdvancedView", "RenderThread stopped");
    }
}
