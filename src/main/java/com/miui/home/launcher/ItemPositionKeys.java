/*
 * Four position key names in fixed order: container, cellX, cellY, screen.
 */
package com.miui.home.launcher;

interface ItemPositionKeys {
    public static final String[] keys = new String[]{"container", "cellX", "cellY", "screen"};
}
