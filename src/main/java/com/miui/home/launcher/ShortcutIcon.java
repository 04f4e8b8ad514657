/*
 * createShortcutIcon inflates the tile from a layout and fills it from a ShortcutInfo. refreshIcon
 * reads the icon through the application's IconCache and redraws it. Callers run refreshIcon again
 * after the info's icon or status changes.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * The icon tile of an application or shortcut (R.layout.application): its icon from the
 * IconCache, its title, and its ShortcutInfo as tag.
 */
public class ShortcutIcon extends IconBadgeView {

    public ShortcutIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static ShortcutIcon createShortcutIcon(int resId, Launcher launcher, ViewGroup group,
            ShortcutInfo info) {
        // Inflated without attaching, so the caller decides where the tile is added.
        ShortcutIcon icon = (ShortcutIcon) LayoutInflater.from(launcher).inflate(resId, group, false);
        icon.setTitle(info.title);
        // The tag is what click and drag handling later read to find the item behind the tile.
        icon.setTag(info);
        icon.refreshIcon(launcher, info);
        return icon;
    }

    /**
     * Shows the item's current icon; a disabled app's icon is drawn faded.
     */
    public void refreshIcon(Context context, ShortcutInfo info) {
        IconCache iconCache = ((LauncherApplication) context.getApplicationContext()).getIconCache();
        setIconBitmap(info.getIcon(iconCache));
        // Alpha is set back to 1.0 for an enabled item, so a tile that was faded before becomes
        // fully opaque again.
        mIcon.setAlpha(info.isDisabled() ? disabledIconAlpha : 1.0f);
    }
}
