/*
 * Both methods work in place: they rewrite the array or rect they are given.
 */
package com.miui.home.launcher;

import android.graphics.Rect;

/**
 * A screen that may be shown shrunk (editing mode): maps a touch point of the shrunk screen back to
 * its unscaled layout, and an unscaled rect onto the shrunk screen.
 */
public interface ScreenHolder {
    void mapTouchPoint(float[] point);

    void scaleRect(Rect rect);
}
