/*
 * A plain holder of four public edge paddings that callers read and set directly; the constructor
 * takes a context but does nothing with it.
 */
package com.miui.home.launcher;

import android.content.Context;

/**
 * The padding the launcher adds around an app widget, in pixels. As constructed it is empty,
 * which is what widgets of apps that draw their own padding get.
 */
public class WidgetPadding {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public WidgetPadding(Context context) {
    }
}
