/*
 * Adds the appWidgetId column to an item row and holds the widget's host view; unbind drops that
 * view reference.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ContentValues;
import android.database.Cursor;

/**
 * An app widget on the workspace (item type 4).
 */
public class LauncherAppWidgetInfo extends ItemInfo {
    public int appWidgetId = -1;
    /**
     * Not written by writeToValues; cleared by unbind.
     */
    public AppWidgetHostView hostView;

    public LauncherAppWidgetInfo(int appWidgetId) {
        // Item type 4 is fixed here, but loadFromCursor overwrites it from the row.
        this.itemType = 4;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public void loadFromCursor(Cursor c) {
        super.loadFromCursor(c);
        appWidgetId = c.getInt(c.getColumnIndexOrThrow("appWidgetId"));
    }

    @Override
    public void writeToValues(ContentValues values) {
        super.writeToValues(values);
        values.put("appWidgetId", appWidgetId);
    }

    @Override
    public void unbind() {
        super.unbind();
        hostView = null;
    }

    @Override
    public String toString() {
        return "AppWidget(id=" + appWidgetId + ")";
    }
}
