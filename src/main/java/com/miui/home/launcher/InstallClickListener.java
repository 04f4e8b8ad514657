package com.miui.home.launcher;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Install button of the dialog shown for an uninstalled shortcut: opens the market page of the
 * shortcut's package.
 */
class InstallClickListener implements DialogInterface.OnClickListener {
    final Launcher launcher;
    final ShortcutInfo shortcutInfo;

    InstallClickListener(Launcher launcher, ShortcutInfo shortcutInfo) {
        this.launcher = launcher;
        this.shortcutInfo = shortcutInfo;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + shortcutInfo.getPackageName()));
        // The market page starts in its own task, not the launcher's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.startActivity(intent);
    }
}
