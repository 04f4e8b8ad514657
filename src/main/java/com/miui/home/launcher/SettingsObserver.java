/*
 * Observes the screens table and, like ProviderObserver, only raises the restart flag.
 */
package com.miui.home.launcher;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * The screens (LauncherSettings.CONTENT_URI) were changed by someone else: as with the favorites,
 * the launcher restarts at the next Home press to show them.
 */
class SettingsObserver extends ContentObserver {
    final Launcher launcher;

    /**
     * The caller's handler decides which thread onChange runs on, unlike ProviderObserver, which
     * always uses the main looper.
     */
    SettingsObserver(Launcher launcher, Handler handler) {
        super(handler);
        this.launcher = launcher;
    }

    @Override
    public void onChange(boolean selfChange) {
        // This is the same static flag ProviderObserver sets, so either change leads to one
        // restart.
        Launcher.restartPending = Boolean.TRUE;
    }
}
