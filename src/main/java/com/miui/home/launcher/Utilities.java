/*
 * Thin helpers used when sizing drawn icons and text.
 */
package com.miui.home.launcher;

/**
 * Small helpers for icon and title drawing.
 */
final class Utilities {
    private Utilities() {
    }

    /**
     * Forwards to ScreenUtils, so both give the same rounding.
     */
    static int dpToPx(int dp) {
        return ScreenUtils.dpToPixel(dp);
    }

    /** The smallest power of two not below size (a texture side): 30 gives 32, 64 gives 64. */
    static int computeTextureSize(int size) {
        // Starting at 1 means a size of 0 or below gives 1.
        int texture = 1;
        while (texture < size) {
            texture <<= 1;
        }
        return texture;
    }
}
