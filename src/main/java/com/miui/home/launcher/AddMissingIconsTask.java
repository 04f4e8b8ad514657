package com.miui.home.launcher;

import android.util.Log;

import java.util.ArrayList;

class AddMissingIconsTask extends DataTask {
    final ItemsCallback callbacks;
    final LauncherModel2 model;

    AddMissingIconsTask(LauncherModel2 launcherModel2, Object obj, ItemsCallback itemsCallback) {
        super(launcherModel2.taskOwner, obj);
        this.model = launcherModel2;
        this.callbacks = itemsCallback;
    }

    /**
     * Skipped once the model is stopped; uses the stored callbacks directly rather than
     * tryGetCallbacks.
     */
    public void run() {
        if (!this.model.mStopped) {
            Log.d("Launcher.Model", "Finally adding missing icons");
            this.callbacks.addMissingIcons((ArrayList) this.mData);
        }
    }
}
