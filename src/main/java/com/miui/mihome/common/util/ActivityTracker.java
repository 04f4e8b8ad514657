/*
 * Called from an activity's onResume, it writes that activity's class name as the last activity
 * and bumps a counter stored under the class name itself.
 */
package com.miui.mihome.common.util;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Records locally which activity was resumed last and how often each one was resumed.
 */
public class ActivityTracker {
    public static final String PREFS_NAME = "activity_tracker";
    public static final String KEY_LAST_ACTIVITY = "last_activity";

    public static void onResume(Activity activity) {
        String name = activity.getComponentName().getClassName();
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        // Counters share one file with the last_activity key, each keyed by the fully qualified
        // class name; a first resume stores 1.
        prefs.edit()
                .putString(KEY_LAST_ACTIVITY, name)
                .putInt(name, prefs.getInt(name, 0) + 1)
                .apply();
    }
}
