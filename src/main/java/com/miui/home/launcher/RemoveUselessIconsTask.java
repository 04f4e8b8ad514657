/*
 * Runnable that, unless the loader reports it is stopped, logs and then hands the ArrayList
 * carried as task data to the callbacks' removeUselessIcons.
 */
package com.miui.home.launcher;

import android.util.Log;

import java.util.ArrayList;

class RemoveUselessIconsTask extends DataTask {
    final ItemsCallback callbacks;
    final LoaderTask loader;

    RemoveUselessIconsTask(LoaderTask loader, Object data, ItemsCallback itemsCallback) {
        super(loader.taskOwner, data);
        this.loader = loader;
        this.callbacks = itemsCallback;
    }

    public void run() {
        if (!this.loader.mStopped) {
            Log.d("Launcher.Model", "Finally removing useless icons");
            // This uses the stored callbacks directly, not tryGetCallbacks, so only mStopped gates
            // the call.
            this.callbacks.removeUselessIcons((ArrayList) this.mData);
        }
    }
}
