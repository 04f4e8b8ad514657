package com.miui.home.launcher;

import android.util.Log;

class BindingStepNotifier implements Runnable {
    final LauncherModel2 model;

    BindingStepNotifier(LauncherModel2 launcherModel2) {
        this.model = launcherModel2;
    }

    public void run() {
        synchronized (this.model) {
            // The flag is set under the model's monitor before notify(), so a waiter that checks
            // it cannot miss the signal.
            this.model.bindingStepDone = true;
            Log.d("Launcher.Model", "done with previous binding step");
            this.model.notify();
        }
    }
}
