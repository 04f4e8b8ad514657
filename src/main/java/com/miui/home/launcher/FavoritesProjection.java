/*
 * Column list for queries that need only row ids and screen order, at indexes 0 and 1.
 */
package com.miui.home.launcher;

interface FavoritesProjection {
    public static final String[] projection = new String[]{"_id", "screenOrder"};
}
