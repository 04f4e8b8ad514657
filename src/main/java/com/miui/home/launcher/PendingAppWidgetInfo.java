/*
 * Wraps the provider info of a picked widget; the title is copied from the provider's label when a
 * provider is given.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetProviderInfo;

/**
 * An app widget chosen from the widget strip and not yet bound (item type 6).
 */
public class PendingAppWidgetInfo extends ItemInfo {
    public AppWidgetProviderInfo providerInfo;

    public PendingAppWidgetInfo(AppWidgetProviderInfo providerInfo) {
        this.itemType = 6;
        this.providerInfo = providerInfo;
        // With a null provider the title keeps whatever ItemInfo gives it by default.
        if (providerInfo != null) {
            this.title = providerInfo.label;
        }
    }
}
