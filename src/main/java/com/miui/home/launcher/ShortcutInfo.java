/*
 * ShortcutInfo is one row of the favorites table: loadFromCursor fills it and writeToValues writes
 * it back. The icon is loaded lazily by getIcon. It comes from the cache for applications, or from
 * a resource, or from the stored bitmap. updateStatus asks the package manager whether the target
 * is installed and enabled. When that answer changes, it drops a non-custom icon, so the next
 * getIcon reloads it.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;

/**
 * An application (item type 0) or a shortcut made by another app (item type 1). An application's
 * icon comes from the IconCache; a shortcut keeps its own icon (bitmap, iconType 1) or names a
 * resource of its package (iconType 0).
 */
public class ShortcutInfo extends ItemInfo {
    public Intent intent;
    /** 0 plain; 2 a shortcut whose status (installed, enabled) and icon are refreshed after each launch. */
    public int shortcutType;
    /**
     * 1 means the icon bitmap itself is stored; 0 means the icon is named by iconPackage and
     * iconResource.
     */
    public int iconType;
    public String iconPackage;
    public String iconResource;
    /** A shortcut's own icon (iconType 1), or the icon last read through the IconCache. */
    public Bitmap icon;
    /**
     * True only while icon is the item's own bitmap; such an icon is written to the database and
     * never dropped by updateStatus.
     */
    private boolean customIcon;
    /**
     * Raised in memory by onLaunch; it reaches the database only through writeToValues.
     */
    public int launchCount;
    private boolean uninstalled;
    private boolean disabled;

    public ShortcutInfo() {
        this.itemType = 0;
    }

    public ComponentName getComponent() {
        return intent != null ? intent.getComponent() : null;
    }

    /**
     * The component's package wins; without one the intent's explicit package is used. With no
     * intent, or neither set, the result is null.
     */
    public String getPackageName() {
        ComponentName cn = getComponent();
        if (cn != null) {
            return cn.getPackageName();
        }
        return intent != null ? intent.getPackage() : null;
    }

    /**
     * Loads once and keeps the result in icon until setIcon, loadFromCursor or updateStatus clears
     * it. An application with a component is looked up by its intent; anything else uses its icon
     * resource. If that gives nothing, the default icon is used.
     */
    public Bitmap getIcon(IconCache iconCache) {
        if (icon == null) {
            if (itemType == 0 && getComponent() != null) {
                icon = iconCache.getIcon(intent);
            } else if (iconResource != null) {
                icon = iconCache.getIcon(iconPackage, iconResource);
            }
            if (icon == null) {
                icon = iconCache.getDefaultIcon();
            }
        }
        return icon;
    }

    /**
     * A null bitmap switches back to iconType 0, and the next getIcon loads the icon again.
     */
    public void setIcon(Bitmap bitmap) {
        icon = bitmap;
        customIcon = bitmap != null;
        iconType = customIcon ? 1 : 0;
    }

    /** The app this item starts is not installed (the click offers to install it). */
    public boolean isUninstalled() {
        return uninstalled;
    }

    /** The app is installed but it or its activity is disabled. */
    public boolean isDisabled() {
        return disabled;
    }

    /** Reads from the package manager whether the target is installed and enabled. */
    public void updateStatus(Context context) {
        String pkg = getPackageName();
        boolean wasUninstalled = uninstalled;
        boolean wasDisabled = disabled;
        if (pkg == null) {
            uninstalled = false;
            disabled = false;
            return;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            uninstalled = false;
            disabled = !ai.enabled;
            ComponentName cn = getComponent();
            if (!disabled && cn != null) {
                // MATCH_DISABLED_COMPONENTS lets a disabled activity still be found. An activity
                // missing from an installed package throws NameNotFoundException, and the item
                // then counts as uninstalled.
                ActivityInfo activity = pm.getActivityInfo(cn, PackageManager.MATCH_DISABLED_COMPONENTS);
                int state = pm.getComponentEnabledSetting(cn);
                // An explicit setting wins over the manifest: with ENABLED the activity counts as
                // enabled even if the manifest disables it; only with DEFAULT does the manifest
                // flag decide.
                disabled = state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && !activity.enabled);
            }
        } catch (PackageManager.NameNotFoundException e) {
            uninstalled = true;
            disabled = false;
        }
        // Clearing the icon only on a change, and never for a custom icon, makes getIcon reload
        // after a status change without losing an icon that cannot be reloaded.
        if ((wasUninstalled != uninstalled || wasDisabled != disabled) && !customIcon) {
            icon = null;
        }
    }

    public void onLaunch() {
        launchCount++;
    }

    @Override
    public boolean needsDialog() {
        // Only a shortcut (type 1) whose package is missing needs the dialog; an application item
        // never does.
        return itemType == 1 && uninstalled;
    }

    @Override
    public void loadFromCursor(Cursor c) {
        super.loadFromCursor(c);
        String uri = c.getString(c.getColumnIndexOrThrow("intent"));
        // Reset first so that a missing or malformed uri leaves the item with no intent instead of
        // an earlier one.
        intent = null;
        if (uri != null) {
            try {
                intent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                intent = null;
            }
        }
        shortcutType = c.getInt(c.getColumnIndexOrThrow("shortcutType"));
        iconType = c.getInt(c.getColumnIndexOrThrow("iconType"));
        iconPackage = c.getString(c.getColumnIndexOrThrow("iconPackage"));
        iconResource = c.getString(c.getColumnIndexOrThrow("iconResource"));
        launchCount = c.getInt(c.getColumnIndexOrThrow("launchCount"));
        // Icon state from an earlier row is cleared before this row is read.
        icon = null;
        customIcon = false;
        if (iconType == 1) {
            byte[] data = c.getBlob(c.getColumnIndexOrThrow("icon"));
            if (data != null) {
                // If decoding fails, icon stays null and customIcon false while iconType is still
                // 1, so getIcon falls back to the resource or the default.
                icon = BitmapFactory.decodeByteArray(data, 0, data.length);
                customIcon = icon != null;
            }
        }
    }

    @Override
    public void writeToValues(ContentValues values) {
        super.writeToValues(values);
        values.put("intent", intent != null ? intent.toUri(0) : null);
        values.put("shortcutType", shortcutType);
        values.put("iconType", iconType);
        values.put("iconPackage", iconPackage);
        values.put("iconResource", iconResource);
        values.put("launchCount", launchCount);
        // The icon column is written only for a custom icon; otherwise the key is absent, and an
        // update leaves the stored blob as it was.
        if (customIcon && icon != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("icon", out.toByteArray());
        }
    }

    @Override
    public String toString() {
        return "Shortcut(title=" + title + " type=" + itemType + " intent=" + intent + " container="
                + container + " screen=" + screen + " cell=" + cellX + "," + cellY + ")";
    }
}
