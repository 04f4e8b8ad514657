/*
 * Shows one TextView with a fixed string and nothing more.
 */
package com.miui.home.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.miui.mihome.R;

/**
 * Stand-in for the theme manager's main screen, a separate program bundled with the launcher that
 * is not rebuilt here: a plain screen that says what it is and closes with Back.
 */
public class ThemeManagerMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.theme_manager_stand_in);
        setContentView(text);
    }
}
