/*
 * Runnable that logs the milliseconds elapsed on the uptime clock since startTime: a start of 1000
 * and a run at 1450 log 450ms.
 */
package com.miui.home.launcher;

import android.os.SystemClock;
import android.util.Log;

class LoadTimeLogger implements Runnable {
    final LoaderTask loader;
    final long startTime;

    LoadTimeLogger(LoaderTask loader, long startTime) {
        this.loader = loader;
        // Must come from SystemClock.uptimeMillis for the difference to be meaningful.
        this.startTime = startTime;
    }

    public void run() {
        Log.d("Launcher.Model", "load workspace in " + (SystemClock.uptimeMillis() - this.startTime) + "ms");
    }
}
