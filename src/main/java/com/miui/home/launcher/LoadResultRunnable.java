/*
 * Hands loaded data to the items callback when run; the data given to the base task must be an
 * ArrayList, or the cast in run throws.
 */
package com.miui.home.launcher;

import java.util.ArrayList;

class LoadResultRunnable extends DataTask {
    final ItemsCallback callback;
    final LauncherModel loader;

    LoadResultRunnable(LauncherModel loader, Object data, ItemsCallback callback) {
        super(loader, data);
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.bindItems((ArrayList) this.mData);
    }
}
