/*
 * A Runnable meant to be posted after the brightness setting is written; when it runs, it passes
 * -1.0f to the controller's setWindowBrightness and does nothing else.
 */
package com.miui.home.launcher.gadget;

/**
 * Posted after a brightness change: hands the window back to the system brightness, which now
 * holds the value just written.
 */
class BrightnessApplier implements Runnable {
    private final QuickSwitchController controller;

    BrightnessApplier(QuickSwitchController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.setWindowBrightness(-1.0f);
    }
}
