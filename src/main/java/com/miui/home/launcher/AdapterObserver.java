/*
 * Relays both kinds of adapter notice, a data change and an invalidation, to the thumbnail view,
 * which rebuilds all of its pages in either case; the observer keeps no state of its own.
 */
package com.miui.home.launcher;

import android.database.DataSetObserver;

/**
 * Rebuilds a ThumbnailPagedView's pages whenever its adapter's data changes.
 */
class AdapterObserver extends DataSetObserver {
    private final ThumbnailPagedView view;

    AdapterObserver(ThumbnailPagedView view) {
        this.view = view;
    }

    @Override
    public void onChanged() {
        view.populatePages();
    }

    @Override
    public void onInvalidated() {
        view.populatePages();
    }
}
