/*
 * Runnable carrying no data that asks the loader for callbacks and, if it gets non-null ones,
 * calls bindWidgets; it does not extend DataTask.
 */
package com.miui.home.launcher;

class BindWidgetsTask implements Runnable {
    final ItemsCallback callbacks;
    final LoaderTask loader;

    BindWidgetsTask(LoaderTask loader, ItemsCallback itemsCallback) {
        this.loader = loader;
        this.callbacks = itemsCallback;
    }

    public void run() {
        ItemsCallback items = this.loader.tryGetCallbacks(this.callbacks);
        if (items != null) {
            items.bindWidgets();
        }
    }
}
