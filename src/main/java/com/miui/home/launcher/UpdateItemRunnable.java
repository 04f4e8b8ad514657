/*
 * Applies prepared values to the row at one URI when run, with no selection.
 */
package com.miui.home.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

final class UpdateItemRunnable implements Runnable {
    final ContentValues values;
    final ContentResolver resolver;
    final Uri uri;

    UpdateItemRunnable(ContentResolver cr,
                              Uri uri,
                              ContentValues values) {
        this.resolver = cr;
        this.uri = uri;
        this.values = values;
    }

    @Override
    public void run() {
        // Only a negative count is treated as an error; zero updated rows passes without
        // complaint.
        if (this.resolver.update(this.uri, this.values, null, null) < 0) {
            throw new RuntimeException("update Item in database failed.");
        }
    }
}
