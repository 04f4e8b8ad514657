package com.miui.home.launcher;

class BindWorkspaceTask extends DataTask {
    final ItemsCallback callbacks;
    final LauncherModel2 model;

    BindWorkspaceTask(LauncherModel2 launcherModel2, Object obj, ItemsCallback itemsCallback) {
        super(launcherModel2.taskOwner, obj);
        this.model = launcherModel2;
        this.callbacks = itemsCallback;
    }

    /**
     * Binds only if tryGetCallbacks yields a non-null callback; otherwise the widget is dropped
     * without binding.
     */
    public void run() {
        ItemsCallback items = this.model.tryGetCallbacks(this.callbacks);
        if (items != null) {
            items.bindAppWidget((LauncherAppWidgetInfo) this.mData);
        }
    }
}
