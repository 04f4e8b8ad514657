/*
 * Wraps an app's icon bitmap so it can be set wherever a Drawable is expected, with the system
 * resources giving it a density.
 */
package com.miui.home.launcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * An app's icon bitmap as a drawable at the screen's density, for dialogs.
 */
class AppIconDrawable extends BitmapDrawable {
    AppIconDrawable(Bitmap icon) {
        super(Resources.getSystem(), icon);
    }
}
