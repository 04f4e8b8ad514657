/*
 * Maps components to icon bitmaps and labels read from the package manager, filling both maps
 * together on first use and keeping them until flush or removePackage drops them. Every lookup
 * except the resource-name getIcon is synchronized on the cache, so loader and UI threads can
 * share one instance. Every bitmap is drawn at the system app icon size read in initialize (48 px
 * before that). Any activity icon that can't be loaded is replaced by the shared default icon.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Icons (and labels) of activities, read from the package manager and kept by component until
 * flushed. Shared by the whole application (LauncherApplication.getIconCache/getDataStore).
 */
public class IconCache {
    private final Context context;
    private final PackageManager packageManager;
    private final HashMap<ComponentName, Bitmap> icons = new HashMap<ComponentName, Bitmap>();
    private final HashMap<ComponentName, CharSequence> titles = new HashMap<ComponentName, CharSequence>();
    /**
     * Built lazily by initialize; getDefaultIcon triggers it when still null.
     */
    private Bitmap defaultIcon;
    /**
     * Stays 0 until initialize runs; createIconBitmap and makeDefaultIcon then use 48.
     */
    private int iconSize;

    public IconCache(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    /** Reads the icon size and makes the icon shown when an app's own can't be had. */
    public synchronized void initialize() {
        Resources res = context.getResources();
        iconSize = res.getDimensionPixelSize(android.R.dimen.app_icon_size);
        if (defaultIcon == null) {
            defaultIcon = makeDefaultIcon();
        }
    }

    /** Forgets every icon and label (e.g. after a locale change). */
    public synchronized void flush() {
        icons.clear();
        titles.clear();
    }

    public synchronized void removePackage(String packageName) {
        // Matches by package name only, so every activity of the package loses both its icon and
        // its label.
        icons.keySet().removeIf(c -> c.getPackageName().equals(packageName));
        titles.keySet().removeIf(c -> c.getPackageName().equals(packageName));
    }

    public synchronized Bitmap getDefaultIcon() {
        if (defaultIcon == null) {
            initialize();
        }
        return defaultIcon;
    }

    /** The icon of the activity the intent names; the default icon when it does not resolve. */
    public synchronized Bitmap getIcon(Intent intent) {
        // Only explicit intents are cached; an intent without a component gets the default icon
        // without a lookup.
        ComponentName component = intent.getComponent();
        if (component == null) {
            return getDefaultIcon();
        }
        Bitmap icon = icons.get(component);
        if (icon == null) {
            ResolveInfo info = packageManager.resolveActivity(intent, 0);
            if (info == null) {
                return getDefaultIcon();
            }
            // cache fills both maps, so a later getTitle for this component does not call the
            // package manager again.
            cache(component, info);
            icon = icons.get(component);
        }
        return icon;
    }

    /** The icon of a resolved activity, cached under its component. */
    public synchronized Bitmap getIcon(ComponentName component, ResolveInfo info) {
        // The icon map never holds null (cache stores the default instead), so each component is
        // loaded at most once until dropped.
        if (!icons.containsKey(component)) {
            cache(component, info);
        }
        return icons.get(component);
    }

    public synchronized CharSequence getTitle(ComponentName component, ResolveInfo info) {
        // A missing label makes cache reload the icon as well, since it always writes both maps.
        if (!titles.containsKey(component)) {
            cache(component, info);
        }
        return titles.get(component);
    }

    /** An icon named as "package:type/name" in the given package's resources. */
    public Bitmap getIcon(String packageName, String resourceName) {
        try {
            Resources res = packageName == null || packageName.equals(context.getPackageName())
                    ? context.getResources() : packageManager.getResourcesForApplication(packageName);
            // With type and package passed as null, getIdentifier needs the fully qualified form
            // package:type/name; an unknown name gives 0 and so null.
            int id = res.getIdentifier(resourceName, null, null);
            if (id != 0) {
                return createIconBitmap(res.getDrawable(id));
            }
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            // falls back to the default icon
        }
        // Null on a missing package, a missing resource or an unmatched name, so callers supply
        // their own fallback.
        return null;
    }

    private void cache(ComponentName component, ResolveInfo info) {
        Drawable drawable = null;
        try {
            // A runtime failure while loading the icon is treated like having no icon.
            drawable = info.loadIcon(packageManager);
        } catch (RuntimeException e) {
            drawable = null;
        }
        Bitmap icon = drawable != null ? createIconBitmap(drawable) : null;
        icons.put(component, icon != null ? icon : getDefaultIcon());
        CharSequence title = info.loadLabel(packageManager);
        // A null label falls back to the activity's class name.
        titles.put(component, title != null ? title : component.getClassName());
    }

    Bitmap createIconBitmap(Drawable drawable) {
        int size = iconSize > 0 ? iconSize : 48;
        // A bitmap already at the target size is returned as is. Anything else is drawn into a new
        // square ARGB_8888 bitmap and stretched if its shape differs.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            if (b.getWidth() == size && b.getHeight() == size) {
                return b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the bounds of the drawable passed in, not of a copy.
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return bitmap;
    }

    private Bitmap makeDefaultIcon() {
        int size = iconSize > 0 ? iconSize : 48;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x60, 0x7d, 0x8b));
        // The corner radius is a sixth of the side, 8 px at the 48 px fallback size.
        canvas.drawRoundRect(0, 0, size, size, size / 6f, size / 6f, paint);
        return bitmap;
    }
}
