/*
 * Relays content change notices to controller.refreshRotation. onChange runs on the Handler given
 * to the constructor, and selfChange is ignored.
 */
package com.miui.home.launcher.gadget;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Refreshes the quick switch's rotation toggle when its setting changes.
 */
class RotationObserver extends ContentObserver {
    private final QuickSwitchController controller;

    RotationObserver(QuickSwitchController controller, Handler handler) {
        super(handler);
        this.controller = controller;
    }

    @Override
    public void onChange(boolean selfChange) {
        controller.refreshRotation();
    }
}
