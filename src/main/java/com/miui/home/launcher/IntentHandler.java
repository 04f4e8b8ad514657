/*
 * Lets a type that handles ordinary intents serve new intents too: by default, handleNewIntent
 * simply calls handleIntent.
 */
package com.miui.home.launcher;

import android.content.Intent;

public interface IntentHandler extends NewIntentHandler {
    boolean handleIntent(Intent intent);

    default boolean handleNewIntent(Intent intent) {
        return handleIntent(intent);
    }
}
