package com.miui.home.launcher;

class BindWidgetsTask implements Runnable {
    final ItemsCallback callbacks;
    final LauncherModel2 model;

    BindWidgetsTask(LauncherModel2 launcherModel2, ItemsCallback itemsCallback) {
        this.model = launcherModel2;
        this.callbacks = itemsCallback;
    }

    /**
     * Carries no data; binds nothing if tryGetCallbacks returns null.
     */
    public void run() {
        ItemsCallback items = this.model.tryGetCallbacks(this.callbacks);
        if (items != null) {
            items.bindWidgets();
        }
    }
}
