/*
 * Posted by showOverlay. While this view stays invisible, overlayPending stays set and further
 * showOverlay calls do nothing.
 */
package com.miui.home.launcher.gadget;

import android.view.View;

/**
 * Runs once the overlay is in the window: hides the compact view, which the overlay now shows.
 */
class ShowOverlayTask implements Runnable {
    private final QuickSwitchView view;

    ShowOverlayTask(QuickSwitchView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.INVISIBLE);
    }
}
