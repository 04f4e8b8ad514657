package com.miui.home.launcher;

import android.util.Log;

class StartBindingWidgetsLogger implements Runnable {
    final LauncherModel2 model;

    StartBindingWidgetsLogger(LauncherModel2 launcherModel2) {
        this.model = launcherModel2;
    }

    /**
     * Only writes a log line, marking when widget binding is about to begin.
     */
    public void run() {
        Log.d("Launcher.Model", "Going to start binding widgets soon.");
    }
}
