/*
 * Projection for reading favorites rows. Readers look columns up by name, so their order is free,
 * but every column a reader asks for must be listed.
 */
package com.miui.home.launcher;

/**
 * The favorites columns an item is read back from (see ItemInfo.loadFromCursor).
 */
interface ItemColumns {
    String[] itemProjection = new String[]{"_id", "title", "intent", "container", "screen", "cellX",
            "cellY", "spanX", "spanY", "itemType", "appWidgetId", "iconType", "iconPackage",
            "iconResource", "icon", "shortcutType", "retained", "launchCount"};
}
