package com.miui.home.launcher;

import java.util.ArrayList;

class LoadResultRunnable extends DataTask {
    final ItemsCallback callback;
    final LauncherModel model;

    LoadResultRunnable(LauncherModel model, Object data, ItemsCallback callback) {
        super(model, data);
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void run() {
        // mData must be an ArrayList; any other type fails here with ClassCastException.
        this.callback.bindItems((ArrayList) this.mData);
    }
}
