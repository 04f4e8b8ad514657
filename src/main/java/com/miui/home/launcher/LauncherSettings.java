/*
 * Holds the provider authority and the URIs built on it. getScreenUri appends a screen row id,
 * giving the /screens/id form that LauncherProvider matches as "_id=?". The two negative container
 * values mark desktop and hotseat rows.
 */
package com.miui.home.launcher;

import android.net.Uri;

/**
 * Names of the launcher's settings provider. Favorites live at FavoritesContract.CONTENT_URI;
 * CONTENT_URI is the screens table: one row per screen, _id and screenOrder (FavoritesProjection).
 */
public final class LauncherSettings {
    public static final String AUTHORITY = "com.miui.mihome.launcher.settings";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/screens");

    public static final long CONTAINER_DESKTOP = -100L;
    public static final long CONTAINER_HOTSEAT = -101L;

    private LauncherSettings() {
    }

    public static Uri getScreenUri(long id) {
        return Uri.parse("content://" + AUTHORITY + "/screens/" + id);
    }
}
