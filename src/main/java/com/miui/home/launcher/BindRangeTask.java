package com.miui.home.launcher;

import java.util.ArrayList;

class BindRangeTask extends DataTask {
    final ItemsCallback callbacks;
    final int count;
    final LauncherModel2 model;
    final int start;

    BindRangeTask(LauncherModel2 launcherModel2, Object obj, ItemsCallback itemsCallback, int i, int i2) {
        super(launcherModel2.taskOwner, obj);
        this.model = launcherModel2;
        this.callbacks = itemsCallback;
        this.start = i;
        this.count = i2;
    }

    /**
     * Passes an end index, not a count: start 10 with count 5 binds 10 up to 15. Skipped when
     * tryGetCallbacks returns null.
     */
    public void run() {
        ItemsCallback items = this.model.tryGetCallbacks(this.callbacks);
        if (items != null) {
            items.bindItems((ArrayList) this.mData, this.start, this.start + this.count);
        }
    }
}
