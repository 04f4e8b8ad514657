/*
 * Drives a BaseNotifier from a timer instead of a broadcast: starting to listen posts
 * updateRunnable to a main-looper handler, stopping removes it, and refresh sends the notification
 * with only the context.
 */
package miui.app.screenelement.elements;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import miui.app.screenelement.BaseNotifier;

/**
 * A notifier for states that send no broadcast: while listened to, it notifies every 5 seconds
 * (UpdateRunnable), on the main thread.
 */
public class PeriodicRefresher extends BaseNotifier {
    final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UpdateRunnable updateRunnable = new UpdateRunnable(this);

    public PeriodicRefresher(Context context) {
        super(context);
    }

    void refresh() {
        onNotify(this.mContext, null, null);
    }

    @Override
    protected void registerReceiver() {
        // Posting, even from the main thread, defers the first run to a later turn of the main
        // loop.
        this.mHandler.post(this.updateRunnable);
    }

    @Override
    protected void unregisterReceiver() {
        this.mHandler.removeCallbacks(this.updateRunnable);
    }
}
