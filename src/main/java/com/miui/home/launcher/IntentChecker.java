/*
 * Reports whether an intent explicitly names a component in the package of the app's generated R
 * class. Null intents and intents without a component are never blocked.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Intent;

import com.miui.mihome.R;

/**
 * Tells the delete zone which shortcut intents the launcher never removes: those that start the
 * launcher's own components.
 */
class IntentChecker {
    /**
     * Taken from R's own package, the package the resources were built for.
     */
    private static final String OWN_PACKAGE = R.class.getPackage().getName();

    boolean isBlocked(Intent intent) {
        if (intent == null) {
            return false;
        }
        ComponentName component = intent.getComponent();
        return component != null && OWN_PACKAGE.equals(component.getPackageName());
    }
}
