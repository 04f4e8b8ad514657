/*
 * Runnable that binds one slice of an item list: the ArrayList in mData goes to bindItems together
 * with a start and end index, provided tryGetCallbacks yields callbacks.
 */
package com.miui.home.launcher;

import java.util.ArrayList;

class BindRangeTask extends DataTask {
    final ItemsCallback callbacks;
    final int count;
    final LoaderTask loader;
    final int start;

    BindRangeTask(LoaderTask loader, Object data, ItemsCallback itemsCallback, int start, int count) {
        super(loader.taskOwner, data);
        this.loader = loader;
        this.callbacks = itemsCallback;
        this.start = start;
        this.count = count;
    }

    public void run() {
        ItemsCallback items = this.loader.tryGetCallbacks(this.callbacks);
        if (items != null) {
            // The third argument is an end index, not a count: start 10 and count 5 pass 10 and
            // 15.
            items.bindItems((ArrayList) this.mData, this.start, this.start + this.count);
        }
    }
}
