/*
 * Runs a delayed long-press check. saveToken records the host's current token before the check is
 * posted. run fires the long-click listener only if the press is still pending, the target view
 * has window focus and a parent, and the token is unchanged.
 */
package com.miui.home.launcher;

class LongPressRunnable implements Runnable {
    private Object savedToken;
    final LongClickHost host;

    LongPressRunnable(LongClickHost longClickHost) {
        this.host = longClickHost;
    }

    @Override
    public void run() {
        if (this.host.pendingCheckForLongPress && this.host.targetView.hasWindowFocus() && this.host.targetView.getParent() != null && this.savedToken == this.host.tokenSource.provide()) {
            if (this.host.mOnLongClickListener != null) {
                this.host.mOnLongClickListener.onLongClick(this.host.targetView);
            }
            // The press counts as performed even when no listener is set.
            this.host.hasPerformedLongPress = true;
            this.host.pendingCheckForLongPress = false;
        }
    }

    public void saveToken() {
        this.savedToken = this.host.tokenSource.provide();
    }
}
