/*
 * Dialog click handler that asks the delete zone to uninstall the stored package name, passing
 * null as the second argument and ignoring which button was pressed.
 */
package com.miui.home.launcher;

import android.content.DialogInterface;

class RemovePackageClickListener implements DialogInterface.OnClickListener {
    final String packageName;
    final DeleteZone zone;

    RemovePackageClickListener(DeleteZone deleteZone, String packageName) {
        this.zone = deleteZone;
        this.packageName = packageName;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.zone.uninstallPackage(this.packageName, null);
    }
}
