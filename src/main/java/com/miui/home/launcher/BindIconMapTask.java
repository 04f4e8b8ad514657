/*
 * Runnable that passes the HashMap carried as task data to bindIconMap, but only when the loader's
 * tryGetCallbacks returns a non-null callbacks object.
 */
package com.miui.home.launcher;

import java.util.HashMap;

class BindIconMapTask extends DataTask {
    final ItemsCallback callbacks;
    final LoaderTask loader;

    BindIconMapTask(LoaderTask loader, Object data, ItemsCallback itemsCallback) {
        super(loader.taskOwner, data);
        this.loader = loader;
        this.callbacks = itemsCallback;
    }

    public void run() {
        ItemsCallback items = this.loader.tryGetCallbacks(this.callbacks);
        // A null result skips binding without any log.
        if (items != null) {
            items.bindIconMap((HashMap) this.mData);
        }
    }
}
