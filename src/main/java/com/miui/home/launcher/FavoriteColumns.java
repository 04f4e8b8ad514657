/*
 * Shares five column names, in a fixed order, through one constant array.
 */
package com.miui.home.launcher;

interface FavoriteColumns {
	public static final String[] columns = {"screen", "cellX", "cellY", "container", "_id"};
}
