/*
 * Deletes one favorites row when run, addressed by the folder's id with no extra selection; for
 * example, id 7 gives the item URI ending in /7.
 */
package com.miui.home.launcher;

import android.content.ContentResolver;

final class DeleteItemRunnable implements Runnable {
    final FolderInfo item;
    final ContentResolver resolver;

    DeleteItemRunnable(ContentResolver cr,
                              FolderInfo item) {
        this.resolver = cr;
        this.item = item;
    }

    @Override
    public void run() {
        this.resolver.delete(FavoritesContract.getItemContentUri(this.item.id), null, null);
    }
}
