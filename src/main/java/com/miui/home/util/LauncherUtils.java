/*
 * Stores and reads one timestamp, the last check time, as epoch milliseconds under a single key of
 * the default shared preferences.
 */
package com.miui.home.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

/**
 * Small helpers of the launcher around its own preferences.
 */
public class LauncherUtils {
    private static final String KEY_LAST_CHECK_TIME = "last_check_time";

    /**
     * The time of the last daily check, or a Time at the epoch when none was saved.
     */
    public static Time loadLastCheckTime(Context context) {
        Time time = new Time();
        long millis = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KEY_LAST_CHECK_TIME, 0L);
        time.set(millis);
        return time;
    }

    public static void saveLastCheckTime(Context context, Time time) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // toMillis(false) takes the Time's daylight-saving flag into account; the millis
        // round-trip through set() in loadLastCheckTime.
        editor.putLong(KEY_LAST_CHECK_TIME, time.toMillis(false));
        // commit writes synchronously, so the value is on disk when this returns, at the cost of
        // blocking the calling thread.
        editor.commit();
    }
}
