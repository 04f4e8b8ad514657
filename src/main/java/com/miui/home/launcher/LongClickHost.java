/*
 * Watches one press at a time on the target view. postCheckForLongPress records where the press
 * went down and schedules the one shared LongPressRunnable. trackPress is then fed each later
 * event and calls cancelLongPress on a large move, up or cancel. cancelLongPress clears the
 * pending flag and takes the runnable off the view's queue. The runnable and both flags are reused
 * for every press, so each new down resets them before posting.
 */
package com.miui.home.launcher;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Long-press detection for a view that cannot rely on its own: a press posts a LongPressRunnable,
 * which calls the listener with the target view once the long-press timeout has passed, unless the
 * press was cancelled, moved past the touch slop, or a newer press (another token from
 * tokenSource) took its place.
 */
class LongClickHost {
    final View targetView;
    final ItemProvider tokenSource;
    View.OnLongClickListener mOnLongClickListener;
    /**
     * Set when a check is posted and cleared by cancelLongPress, so it shows whether the last
     * press can still become a long press.
     */
    boolean pendingCheckForLongPress;
    boolean hasPerformedLongPress;
    private final LongPressRunnable pendingCheck;
    /**
     * Taken from the view's context, so it is already scaled to the display density.
     */
    private final int touchSlop;
    private float downX;
    private float downY;

    LongClickHost(View targetView, ItemProvider tokenSource) {
        this.targetView = targetView;
        this.tokenSource = tokenSource;
        this.pendingCheck = new LongPressRunnable(this);
        this.touchSlop = ViewConfiguration.get(targetView.getContext()).getScaledTouchSlop();
    }

    void postCheckForLongPress(MotionEvent down) {
        downX = down.getX();
        downY = down.getY();
        hasPerformedLongPress = false;
        pendingCheckForLongPress = true;
        // The token is saved before posting, so the runnable belongs to this press and not to an
        // earlier one.
        pendingCheck.saveToken();
        // Removing first keeps at most one check queued: a second down restarts the full timeout
        // instead of adding a second check.
        targetView.removeCallbacks(pendingCheck);
        targetView.postDelayed(pendingCheck, ViewConfiguration.getLongPressTimeout());
    }

    void cancelLongPress() {
        pendingCheckForLongPress = false;
        targetView.removeCallbacks(pendingCheck);
    }

    /** Cancels the check once the press moves past the touch slop or ends. */
    void trackPress(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Each axis is tested on its own, not as a distance: with a slop of 8, a move of 9
                // px in x alone cancels.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress();
                break;
            default:
                break;
        }
    }
}
