/*
 * Adds nothing of its own: the provider goes straight to PendingAppWidgetInfo, so type and title
 * come from there.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetProviderInfo;

/**
 * The pending widget Launcher.addAppWidget takes; the same thing as PendingAppWidgetInfo.
 */
public class PendingWidgetInfo extends PendingAppWidgetInfo {
    public PendingWidgetInfo(AppWidgetProviderInfo providerInfo) {
        super(providerInfo);
    }
}
