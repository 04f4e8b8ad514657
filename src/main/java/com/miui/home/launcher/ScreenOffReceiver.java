/*
 * Reacts to the screen-off broadcast by tidying the launcher's UI state.
 */
package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off: an open folder closes and editing ends, so the desktop is shown when the screen
 * comes back.
 */
class ScreenOffReceiver extends BroadcastReceiver {
    final Launcher launcher;

    ScreenOffReceiver(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The folder is closed without checking whether one is open.
        launcher.closeFolder(false);
        // The state change is made only while editing, so a normal desktop keeps its state.
        if (launcher.isEditing()) {
            launcher.setState(7);
        }
    }
}
