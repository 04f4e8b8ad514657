/*
 * Interface that adds nothing to the column names inherited from BaseColumns.
 */
package com.miui.home.launcher;

import android.provider.BaseColumns;

public interface LauncherColumns extends BaseColumns {
}
