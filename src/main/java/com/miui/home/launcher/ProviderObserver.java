/*
 * Turns any change notification into a pending restart and does nothing else at once.
 */
package com.miui.home.launcher;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * The favorites were changed by someone else (a write whose uri asks to notify, e.g. a restored
 * or replaced layout): the launcher restarts at the next Home press to show them
 * (Launcher.checkRestart).
 */
class ProviderObserver extends ContentObserver {
    final Launcher launcher;

    ProviderObserver(Launcher launcher) {
        // A main-looper handler means onChange is always delivered on the UI thread.
        super(new Handler(Looper.getMainLooper()));
        this.launcher = launcher;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Only the static flag is set, and selfChange is ignored, so many notifications still lead
        // to a single restart.
        Launcher.restartPending = Boolean.TRUE;
    }
}
