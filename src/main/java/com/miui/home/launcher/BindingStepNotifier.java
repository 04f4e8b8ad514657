package com.miui.home.launcher;

import android.util.Log;

class BindingStepNotifier implements Runnable {
    final LoaderTask loader;

    BindingStepNotifier(LoaderTask loader) {
        this.loader = loader;
    }

    public void run() {
        synchronized (this.loader) {
            // The flag is set under the loader's monitor before notify(), so a waiter that checks
            // it cannot miss the signal.
            this.loader.bindingStepDone = true;
            Log.d("Launcher.Model", "done with previous binding step");
            this.loader.notify();
        }
    }
}
