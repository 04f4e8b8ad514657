/*
 * Carries the zone and the removed item into the package manager's delete callback. On any failure
 * the item is added back to the screen.
 */
package com.miui.home.launcher;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;

/**
 * The package manager's answer to DeleteZone.uninstallPackage. When the package was not removed,
 * the icon that was taken off the screen for it (if any) is put back, on the UI thread.
 */
class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
    final DeleteZone zone;
    final ShortcutInfo itemInfo;

    PackageDeleteObserver(DeleteZone zone, ShortcutInfo itemInfo) {
        this.zone = zone;
        this.itemInfo = itemInfo;
    }

    @Override
    public void packageDeleted(String packageName, int returnCode) {
        // Any return code except DELETE_SUCCEEDED counts as a failure; with no itemInfo there is
        // nothing to put back.
        if (returnCode != PackageManager.DELETE_SUCCEEDED && itemInfo != null) {
            // The callback arrives through Binder, so the re-add is posted to the zone view rather
            // than done here.
            zone.post(new Runnable() {
                public void run() {
                    zone.launcher.addItemToScreen(itemInfo, false);
                }
            });
        }
    }
}
