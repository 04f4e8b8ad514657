/*
 * A Runnable that detaches the overlay from the window manager; it removes the overlay only while
 * it still has a parent, so a run after it is detached does nothing.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.view.WindowManager;

/**
 * Removes the closed overlay from the window manager.
 */
class ExitTask implements Runnable {
    private final QuickSwitchOverlay overlay;

    ExitTask(QuickSwitchOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        if (overlay.getParent() != null) {
            ((WindowManager) overlay.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
        }
    }
}
