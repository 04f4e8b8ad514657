/*
 * A plain holder, filled by CellLayout from a child's layout params or from a pressed point and
 * read by the long-click handling; it has no behaviour beyond toString.
 */
package com.miui.home.launcher;

import android.view.View;

/**
 * A cell (or area of cells) of a screen: the view in it, or null when empty. A CellLayout keeps
 * the one last pressed as its tag.
 */
public class CellInfo {
    public View item;
    /**
     * -1 marks a cell or screen not yet set; the span defaults to a single cell.
     */
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public long screen = -1;
    public long container = LauncherSettings.CONTAINER_DESKTOP;

    @Override
    public String toString() {
        return "Cell[view=" + item + ", x=" + cellX + ", y=" + cellY + ", spanX=" + spanX
                + ", spanY=" + spanY + ", screen=" + screen + "]";
    }
}
