package com.miui.home.launcher;

import android.util.Log;

import java.util.ArrayList;

class RemoveUselessIconsTask extends DataTask {
    final ItemsCallback callbacks;
    final LauncherModel2 model;

    RemoveUselessIconsTask(LauncherModel2 launcherModel2, Object obj, ItemsCallback itemsCallback) {
        super(launcherModel2.taskOwner, obj);
        this.model = launcherModel2;
        this.callbacks = itemsCallback;
    }

    /**
     * Does nothing once the model is stopped; mData must be an ArrayList or the cast throws.
     */
    public void run() {
        if (!this.model.mStopped) {
            Log.d("Launcher.Model", "Finally removing useless icons");
            this.callbacks.removeUselessIcons((ArrayList) this.mData);
        }
    }
}
