/*
 * Runnable that, unless the loader reports it is stopped, logs and then hands the ArrayList
 * carried as task data to the callbacks' addMissingIcons.
 */
package com.miui.home.launcher;

import android.util.Log;

import java.util.ArrayList;

class AddMissingIconsTask extends DataTask {
    final ItemsCallback callbacks;
    final LoaderTask loader;

    AddMissingIconsTask(LoaderTask loader, Object data, ItemsCallback itemsCallback) {
        super(loader.taskOwner, data);
        this.loader = loader;
        this.callbacks = itemsCallback;
    }

    public void run() {
        if (!this.loader.mStopped) {
            Log.d("Launcher.Model", "Finally adding missing icons");
            // This uses the stored callbacks directly, not tryGetCallbacks, so only mStopped gates
            // the call.
            this.callbacks.addMissingIcons((ArrayList) this.mData);
        }
    }
}
