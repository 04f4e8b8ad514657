/*
 * Turns a press on the dialog's button into a request for the system to uninstall the package.
 */
package com.miui.home.launcher;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Uninstall button of the daily conflict dialog: starts the uninstall of the package in the uri.
 */
class UninstallClickListener implements DialogInterface.OnClickListener {
    final Launcher launcher;
    final Uri packageUri;

    UninstallClickListener(Launcher launcher, Uri packageUri) {
        this.launcher = launcher;
        this.packageUri = packageUri;
    }

    public void onClick(DialogInterface dialog, int which) {
        // ACTION_DELETE with a package uri opens the system uninstall screen for that package.
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        // The uninstall screen starts in a new task, separate from the launcher's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.startActivity(intent);
    }
}
