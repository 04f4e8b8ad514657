package com.miui.home.launcher;

import java.util.HashMap;

class BindIconMapTask extends DataTask {
    final ItemsCallback callbacks;
    final LauncherModel2 model;

    BindIconMapTask(LauncherModel2 launcherModel2, Object obj, ItemsCallback itemsCallback) {
        super(launcherModel2.taskOwner, obj);
        this.model = launcherModel2;
        this.callbacks = itemsCallback;
    }

    /**
     * Skips binding when tryGetCallbacks returns null; mData must be a HashMap or the cast throws.
     */
    public void run() {
        ItemsCallback items = this.model.tryGetCallbacks(this.callbacks);
        if (items != null) {
            items.bindIconMap((HashMap) this.mData);
        }
    }
}
