package com.miui.home.launcher;

import android.os.SystemClock;
import android.util.Log;

class LoadTimeLogger implements Runnable {
    final LauncherModel2 model;
    final long startTime;

    LoadTimeLogger(LauncherModel2 launcherModel2, long j) {
        this.model = launcherModel2;
        this.startTime = j;
    }

    /**
     * startTime must come from SystemClock.uptimeMillis, or the logged duration is meaningless.
     */
    public void run() {
        Log.d("Launcher.Model", "load workspace in " + (SystemClock.uptimeMillis() - this.startTime) + "ms");
    }
}
