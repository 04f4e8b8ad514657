/*
 * Density comes from DisplayUtils, so callers need no Context; the class cannot be instantiated.
 */
package com.miui.home.launcher;

/**
 * Screen size conversions without a context.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** Density-independent pixels to whole pixels, rounded: 47 dp at xhdpi gives 94. */
    public static int dpToPixel(int dp) {
        return Math.round(dp * DisplayUtils.getDensity());
    }
}
