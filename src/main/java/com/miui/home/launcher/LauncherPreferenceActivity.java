/*
 * Shows the settings screen by inflating the launcher_preferences XML resource into this
 * activity's preference list once the base onCreate has set the activity up.
 */
package com.miui.home.launcher;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.miui.mihome.R;

/**
 * Launcher settings: the user-set preferences the launcher reads, kept in the default shared
 * preferences.
 */
public class LauncherPreferenceActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.launcher_preferences);
    }
}
