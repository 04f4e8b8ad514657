/*
 * Passes the wallpaper-changed broadcast on to the drag layer, which draws the background.
 */
package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A new wallpaper: the drag layer sets its offset again and redraws the background.
 */
class WallpaperChangedReceiver extends BroadcastReceiver {
    final Launcher launcher;

    WallpaperChangedReceiver(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DragLayer dragLayer = launcher.getDragLayer();
        // getDragLayer can return null; in that case the broadcast is ignored and nothing else is
        // updated.
        if (dragLayer != null) {
            dragLayer.onWallpaperChanged();
        }
    }
}
