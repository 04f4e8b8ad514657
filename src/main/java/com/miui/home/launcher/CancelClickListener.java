/*
 * Dismisses the dialog that called it and leaves the launcher's state as it was.
 */
package com.miui.home.launcher;

import android.content.DialogInterface;

/**
 * Cancel button of the daily conflict dialog: closes the dialog and nothing else.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final Launcher launcher;

    CancelClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
