/*
 * Runnable that binds a single app widget: mData is cast to LauncherAppWidgetInfo and passed to
 * bindAppWidget when tryGetCallbacks returns non-null callbacks.
 */
package com.miui.home.launcher;

class BindWorkspaceTask extends DataTask {
    final ItemsCallback callbacks;
    final LoaderTask loader;

    BindWorkspaceTask(LoaderTask loader, Object data, ItemsCallback itemsCallback) {
        super(loader.taskOwner, data);
        this.loader = loader;
        this.callbacks = itemsCallback;
    }

    public void run() {
        ItemsCallback items = this.loader.tryGetCallbacks(this.callbacks);
        if (items != null) {
            // A ClassCastException results if mData holds any other type.
            items.bindAppWidget((LauncherAppWidgetInfo) this.mData);
        }
    }
}
