/*
 * Turns any broadcast it receives into a call that dismisses the launcher's panels; the intent's
 * action is not checked, so the registration decides what it hears.
 */
package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The system asks to close dialogs (e.g. Home or the recents key): panels and the add dialog go.
 */
class CloseSystemDialogsReceiver extends BroadcastReceiver {
    final Launcher launcher;

    CloseSystemDialogsReceiver(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        launcher.dismissAllPanels();
    }
}
