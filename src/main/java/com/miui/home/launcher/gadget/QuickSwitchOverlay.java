/*
 * Overlay that animates a QuickSwitchView's content out of a source rectangle and later back into
 * it. Attaching registers it as a Launcher new-intent handler and starts the enter animator.
 * dispatchDraw dims the background by enter progress. Until the exit animator reaches state 2,
 * drawChild draws each child from its drawing cache, sliding it by enter progress and revealing
 * its height by exit progress, and then advances the sequence. Back, Menu, Search, a new intent or
 * an outside press call dismiss, which reverses both animators. When the enter animator reports
 * state 0, exit shows the QuickSwitchView and posts ExitTask.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.miui.home.launcher.IntentHandler;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.StateAnimator;

public class QuickSwitchOverlay extends FrameLayout implements IntentHandler {
    /**
     * Source rectangle given through setBounds; drawChild reads its top and height, so it must be
     * set before the overlay first draws.
     */
    Rect bounds;
    StateAnimator enterAnimator = new StateAnimator();
    StateAnimator exitAnimator = new StateAnimator();
    QuickSwitchView quickSwitch;
    /**
     * Scratch rectangles reused by every drawChild call for the bitmap copy.
     */
    Rect srcRect = new Rect();
    Rect dstRect = new Rect();

    public QuickSwitchOverlay(Context context, QuickSwitchView quickSwitch) {
        super(context);
        this.quickSwitch = quickSwitch;
        this.enterAnimator.setReversible(false);
        this.exitAnimator.setReversible(false);
    }

    /**
     * Posting runs ExitTask after the current draw pass, because exit is reached from inside
     * drawChild.
     */
    private void exit() {
        this.quickSwitch.setVisibility(View.VISIBLE);
        post(new ExitTask(this));
    }

    public void dismiss() {
        // Acts only when both animators report state 2, so dismiss calls made mid-animation are
        // ignored.
        if (this.enterAnimator.getState() == 2 && this.exitAnimator.getState() == 2) {
            this.enterAnimator.animateReverse(200, new AccelerateInterpolator());
            this.exitAnimator.animateReverse(200, new AccelerateInterpolator());
            invalidate();
        }
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        dismiss();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Black dim whose alpha rises from 0 to 153 (0.6 × 255) as enter progress goes from 0 to
        // 1.
        canvas.drawARGB((int) (this.enterAnimator.getProgress() * 0.6f * 255.0f), 0, 0, 0);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // These keys are consumed before the input method sees them and close the overlay instead.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            dismiss();
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Once the exit animator reports state 2, children draw normally rather than from the
        // cached bitmap.
        if (this.exitAnimator.getState() == 2) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // slide the child from the source row position and grow it to full height
        float enter = this.enterAnimator.getProgress();
        float exit = this.exitAnimator.getProgress();
        int width = child.getMeasuredWidth();
        int top = child.getTop();
        child.setDrawingCacheEnabled(true);
        Bitmap bitmap = child.getDrawingCache();
        // Source height grows from the bounds height to the child's height with exit progress;
        // with bounds height 100, child height 600 and exit 0.5 it is 350.
        this.srcRect.set(0, 0, bitmap.getWidth(), (int) (this.bounds.height() + (child.getHeight() - this.bounds.height()) * exit));
        // The top moves from bounds.top to the child's top with enter progress, so 400, 100 and
        // 0.5 give 250. The height equals the source height, so there is no vertical scaling.
        this.dstRect.set(0, (int) (this.bounds.top + (top - this.bounds.top) * enter), width, (int) (this.bounds.top + (top - this.bounds.top) * enter) + this.srcRect.height());
        canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, null);
        // Enter state 0 calls exit, and states 1 and 3 request another frame. Enter state 2 starts
        // the exit animator from its state 0, or keeps redrawing while it runs.
        switch (this.enterAnimator.getState()) {
            case 0:
                exit();
                break;
            case 1:
            case 3:
                invalidate();
                break;
            case 2:
                switch (this.exitAnimator.getState()) {
                    case 0:
                        this.exitAnimator.animateForward(200, null);
                        invalidate();
                        break;
                    case 1:
                    case 3:
                        invalidate();
                        break;
                }
        }
        return true;
    }

    /**
     * The context must be a Launcher; registering routes new intents to handleIntent, and the
     * enter animation starts on attach.
     */
    @Override
    protected void onAttachedToWindow() {
        ((Launcher) this.mContext).addNewIntentHandler(this);
        this.enterAnimator.animateForward(200, null);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ((Launcher) this.mContext).removeNewIntentHandler(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN, a point outside at least one child dismisses the overlay and consumes
        // the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < getChildCount(); i++) {
                if (!isTransformedTouchPointInView(event.getX(), event.getY(), getChildAt(i), null)) {
                    dismiss();
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
