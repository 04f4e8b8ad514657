/*
 * Passes content change notices on to controller.refreshTorch, on the thread of the Handler given
 * to the constructor; selfChange is not used.
 */
package com.miui.home.launcher.gadget;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Refreshes the quick switch's torch toggle when its setting changes.
 */
class TorchObserver extends ContentObserver {
    private final QuickSwitchController controller;

    TorchObserver(QuickSwitchController controller, Handler handler) {
        super(handler);
        this.controller = controller;
    }

    @Override
    public void onChange(boolean selfChange) {
        controller.refreshTorch();
    }
}
