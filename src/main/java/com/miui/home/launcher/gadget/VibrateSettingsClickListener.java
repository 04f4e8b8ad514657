/*
 * Dialog click listener that asks its QuickSwitchController to launch toggle action 5, whichever
 * button was pressed.
 */
package com.miui.home.launcher.gadget;

import android.content.DialogInterface;

/**
 * The "no vibrate" dialog's button: opens the vibrate settings.
 */
class VibrateSettingsClickListener implements DialogInterface.OnClickListener {
    private final QuickSwitchController controller;

    VibrateSettingsClickListener(QuickSwitchController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button wired to this listener leads to the same
        // action.
        controller.launchToggleAction(5);
    }
}
