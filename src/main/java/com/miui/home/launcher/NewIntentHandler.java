/*
 * Implementers return true to take the intent, false to leave it to the launcher.
 */
package com.miui.home.launcher;

import android.content.Intent;

/**
 * Sees the launcher's new intents before its own Home handling; returns whether it took the intent.
 */
public interface NewIntentHandler {
    boolean handleNewIntent(Intent intent);
}
