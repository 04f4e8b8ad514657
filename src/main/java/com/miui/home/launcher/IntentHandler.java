package com.miui.home.launcher;

import android.content.Intent;

public interface IntentHandler {
    /**
     * Returns whether this handler took the intent.
     */
    boolean handleIntent(Intent intent);
}
