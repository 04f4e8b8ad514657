/*
 * Holds the fields shared by every favorites row and converts them to and from the provider.
 * loadFromCursor reads them by column name; writeToValues writes them back without _id, which
 * callers add. Subclasses extend both methods with their own columns and override the unbind and
 * needsDialog hooks.
 */
package com.miui.home.launcher;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the favorites table: an item on a screen, in the hot seats (container -101) or in a
 * folder (container = the folder's id). Item types: 0 application, 1 shortcut, 2 folder,
 * 4 app widget, 5 gadget, 6 pending widget.
 */
public class ItemInfo {
    /**
     * Stays -1 until a row id is assigned, as LauncherModel.addItemToDatabase does before
     * inserting.
     */
    public long id = -1;
    public int itemType;
    public long container = -1;
    public long screen = -1;
    /**
     * The cell fields stay -1 until the item is placed.
     */
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public CharSequence title;
    public int titleId;
    /** Retained items are never removed through the delete zone. */
    public boolean retained;

    public ItemInfo() {
    }

    /** Reads the columns named in ItemColumns.itemProjection that this kind uses. */
    public void loadFromCursor(Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
        // cursor, so a narrower projection fails here.
        id = c.getLong(c.getColumnIndexOrThrow("_id"));
        itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
        container = c.getLong(c.getColumnIndexOrThrow("container"));
        screen = c.getLong(c.getColumnIndexOrThrow("screen"));
        cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
        cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
        spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
        spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
        title = c.getString(c.getColumnIndexOrThrow("title"));
        // Any non-zero integer counts as retained; writeToValues stores 1 or 0.
        retained = c.getInt(c.getColumnIndexOrThrow("retained")) != 0;
    }

    public void writeToValues(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        // A null title writes a null column.
        values.put("title", title != null ? title.toString() : null);
        values.put("retained", retained ? 1 : 0);
    }

    /** Drops references to views so a destroyed activity is not kept alive. */
    public void unbind() {
    }

    /** Whether removing this item through the delete zone asks first. */
    public boolean needsDialog() {
        return false;
    }

    @Override
    public String toString() {
        return "Item(id=" + id + " type=" + itemType + " container=" + container + " screen=" + screen
                + " cellX=" + cellX + " cellY=" + cellY + " spanX=" + spanX + " spanY=" + spanY + ")";
    }
}
