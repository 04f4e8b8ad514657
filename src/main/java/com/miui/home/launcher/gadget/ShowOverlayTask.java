package com.miui.home.launcher.gadget;

/**
 * Runs once the overlay is in the window: hides the compact view, which the overlay now shows.
 */
class ShowOverlayTask implements Runnable {
    private final QuickSwitchView2 view;

    ShowOverlayTask(QuickSwitchView2 view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(4);
    }
}
