/*
 * Counts usage in a private preference file, with one integer key per record: app launches keyed
 * by the component's short name, shortcut launches, and per-folder item counts and update counts.
 * Every recorder checks the tracking flag first, so calls made while tracking is off change
 * nothing. Removing a package deletes its launch and shortcut keys and adds the package to a
 * stored removed set.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Local usage records, kept in the app's own preferences: launches per component, shortcut
 * launches, folder updates and removed packages. Records are taken only while tracking (started
 * on resume and when loading ends, stopped when the launcher is destroyed).
 */
class LauncherStats {
    static final String PREFS_NAME = "launcher_stats";
    private final SharedPreferences prefs;
    private boolean tracking;

    LauncherStats(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    void startTracking() {
        tracking = true;
    }

    void stopTracking() {
        tracking = false;
    }

    void recordAppLaunch(ComponentName component) {
        if (tracking && component != null) {
            // flattenToShortString begins with the package name and a slash, which is the prefix
            // onPackageRemoved matches.
            increment("launch:" + component.flattenToShortString());
        }
    }

    void recordShortcutLaunch(ShortcutIcon icon, ComponentName component) {
        if (tracking && component != null) {
            increment("shortcut:" + component.flattenToShortString());
        }
    }

    /** Keeps the folder's item count and counts its updates. */
    void recordFolderUpdate(FolderInfo folder) {
        if (tracking && folder != null) {
            prefs.edit().putInt("folder_items:" + folder.id, folder.count()).apply();
            increment("folder_updates:" + folder.id);
        }
    }

    /** Forgets the package's launch records and notes it as removed. */
    void onPackageRemoved(String packageName) {
        if (!tracking || packageName == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("launch:" + packageName + "/") || key.startsWith("shortcut:" + packageName + "/")) {
                editor.remove(key);
            }
        }
        // Copied because the set returned by getStringSet must not be modified; the copy is
        // written back whole.
        Set<String> removed = new HashSet<String>(prefs.getStringSet("removed_packages", new HashSet<String>()));
        removed.add(packageName);
        editor.putStringSet("removed_packages", removed);
        editor.apply();
    }

    private void increment(String key) {
        // Read-modify-write starting from 0; each increment is saved asynchronously by apply.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
