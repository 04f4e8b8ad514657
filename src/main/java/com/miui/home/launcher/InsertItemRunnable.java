/*
 * Inserts one favorites row from prepared values when run. When reload is set, it also reads the
 * stored row back into the item.
 */
package com.miui.home.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

final class InsertItemRunnable implements Runnable {
    /**
     * True when assertions are off for LauncherModel's class; the returned id is compared with the
     * item's id only when assertions are on.
     */
    private static final boolean assertionsDisabled = (!LauncherModel.class.desiredAssertionStatus());
    final ItemInfo item;
    final boolean reload;
    final ContentResolver resolver;
    final ContentValues values;

    InsertItemRunnable(ContentResolver resolver, ContentValues values, ItemInfo item, boolean reload) {
        this.resolver = resolver;
        this.values = values;
        this.item = item;
        this.reload = reload;
    }

    @Override
    public void run() {
        Uri result = this.resolver.insert(FavoritesContract.CONTENT_URI, this.values);
        // A null URI from insert ends the run with no check and no reload.
        if (result != null) {
            // The inserted row's URI ends in favorites/<id>, so path segment 1 holds the id, for
            // example "42"; a mismatch with item.id throws AssertionError.
            if (assertionsDisabled || this.item.id == Integer.parseInt(result.getPathSegments().get(1))) {
                if (this.reload) {
                    // Only the first matching row is loaded, and the cursor is closed even if
                    // loading throws.
                    Cursor c = this.resolver.query(FavoritesContract.getItemContentUri(this.item.id), ItemColumns.itemProjection, null, null, null);
                    if (c != null) {
                        try {
                            if (c.moveToNext()) {
                                this.item.loadFromCursor(c);
                            }
                        } finally {
                            c.close();
                        }
                    }
                    return;
                }
                return;
            }
            throw new AssertionError();
        }
    }
}
