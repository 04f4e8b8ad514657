/*
 * Keeps a resume counter and an optional last-resume timestamp in the private "statistics"
 * preferences file, updated by one call per resume.
 */
package com.miui.home.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps local usage records in the app's own preferences; nothing is sent anywhere.
 */
public class StatisticsHelper {
    public static final String PREFS_NAME = "statistics";
    public static final String KEY_RESUME_COUNT = "resume_count";
    public static final String KEY_LAST_RESUME = "last_resume_time";

    /**
     * Counts one resume. resetCount starts the count again from this resume; recordTime also
     * stores when it happened.
     */
    public static void recordResume(Context context, boolean resetCount, boolean recordTime) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With resetCount the stored value is skipped, so the written count is 1: a stored 7
        // becomes 8 normally, and 1 after a reset.
        int count = resetCount ? 0 : prefs.getInt(KEY_RESUME_COUNT, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_RESUME_COUNT, count + 1);
        if (recordTime) {
            editor.putLong(KEY_LAST_RESUME, System.currentTimeMillis());
        }
        // apply returns at once and writes to disk in the background.
        editor.apply();
    }
}
