/*
 * Builds content URIs for the launcher's favorites table, either for the whole table or for one
 * row by id, with the id (such as 42) appended as the last path segment.
 */
package com.miui.home.launcher;

import android.net.Uri;

public final class FavoritesContract implements LauncherColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.miui.mihome.launcher.settings/favorites");

    public static Uri getItemContentUri(long id) {
        return Uri.parse("content://com.miui.mihome.launcher.settings/favorites/" + id);
    }
}
