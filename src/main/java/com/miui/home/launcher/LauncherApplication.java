/*
 * Creates the single IconCache and LauncherModel when the process starts and registers the model
 * for package added, removed and changed broadcasts. Launcher activities reach the model through
 * getModel, which also points the model's callbacks at the caller.
 */
package com.miui.home.launcher;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The application: owns the one IconCache (getIconCache/getDataStore) and the model, which hears
 * packages being added, changed and removed.
 */
public class LauncherApplication extends Application {
    private IconCache iconCache;
    private LauncherModel model;

    @Override
    public void onCreate() {
        super.onCreate();
        iconCache = new IconCache(this);
        model = new LauncherModel(this, iconCache);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        registerReceiver(model, filter);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(model);
    }

    /** The model, now reporting to the given launcher. */
    LauncherModel getModel(ItemsCallback launcher) {
        // Every call replaces the model's callback, so only the latest caller receives results.
        model.initialize(launcher);
        return model;
    }

    LauncherModel getModel() {
        return model;
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    /**
     * Returns the same object as getIconCache.
     */
    public IconCache getDataStore() {
        return iconCache;
    }
}
