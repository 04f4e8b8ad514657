/*
 * A ContentObserver that, on any change to the setting it is registered for, asks the controller
 * to refresh its mobile data toggle, on the given Handler's thread.
 */
package com.miui.home.launcher.gadget;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Refreshes the quick switch's mobile data toggle when its setting changes.
 */
class MobileDataObserver extends ContentObserver {
    private final QuickSwitchController controller;

    MobileDataObserver(QuickSwitchController controller, Handler handler) {
        super(handler);
        this.controller = controller;
    }

    @Override
    public void onChange(boolean selfChange) {
        controller.refreshMobileData();
    }
}
