/*
 * Reads the density from the system resources, which exist without any activity or application
 * context.
 */
package com.miui.home.launcher;

import android.content.res.Resources;

/**
 * Display metrics that are needed before any context exists (static fields).
 */
public final class DisplayUtils {
    /**
     * Not instantiable; it is used only through its static method.
     */
    private DisplayUtils() {
    }

    /** The screen's logical density: 1.0 at mdpi, 2.0 at xhdpi. */
    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
