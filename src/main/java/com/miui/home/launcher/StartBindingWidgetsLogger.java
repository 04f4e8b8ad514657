/*
 * Runnable whose only action is a debug log announcing that widget binding will begin soon.
 */
package com.miui.home.launcher;

import android.util.Log;

class StartBindingWidgetsLogger implements Runnable {
    final LoaderTask loader;

    StartBindingWidgetsLogger(LoaderTask loader) {
        this.loader = loader;
    }

    public void run() {
        Log.d("Launcher.Model", "Going to start binding widgets soon.");
    }
}
