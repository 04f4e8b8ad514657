package com.miui.home.launcher;

import android.view.View;
import android.view.ViewConfiguration;

/**
 * Long-press detection for a view that cannot rely on its own: a press posts a LongPressRunnable,
 * which calls the listener with the target view once the long-press timeout has passed, unless the
 * press was cancelled or a newer press (another token from tokenSource) took its place.
 */
class LongClickHost {
    final View targetView;
    final ItemProvider tokenSource;
    View.OnLongClickListener mOnLongClickListener;
    boolean pendingCheckForLongPress;
    boolean hasPerformedLongPress;
    private final LongPressRunnable pendingCheck;

    LongClickHost(View targetView, ItemProvider tokenSource) {
        this.targetView = targetView;
        this.tokenSource = tokenSource;
        this.pendingCheck = new LongPressRunnable(this);
    }

    void postCheckForLongPress() {
        hasPerformedLongPress = false;
        pendingCheckForLongPress = true;
        pendingCheck.saveToken();
        targetView.removeCallbacks(pendingCheck);
        targetView.postDelayed(pendingCheck, ViewConfiguration.getLongPressTimeout());
    }

    void cancelLongPress() {
        pendingCheckForLongPress = false;
        targetView.removeCallbacks(pendingCheck);
    }
}
