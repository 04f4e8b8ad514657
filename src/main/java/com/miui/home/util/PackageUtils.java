/*
 * Static helpers: a fixed-list check for packages that must not be uninstalled, and the path of
 * the theme folder on external storage.
 */
package com.miui.home.util;

import android.os.Environment;

import java.io.File;

public class PackageUtils {
    /**
     * Packages the launcher never uninstalls: its own, the system framework and the settings and
     * package installer it hands work to.
     */
    private static final String[] PROTECTED_PACKAGES = {
            "com.miui.mihome",
            "android",
            "com.android.settings",
            "com.android.packageinstaller",
            "com.android.vending"
    };

    /**
     * Exact, case-sensitive comparison against each entry; null is never protected.
     */
    public static boolean isProtectedPackage(String packageName) {
        if (packageName == null) {
            return false;
        }
        for (String name : PROTECTED_PACKAGES) {
            if (name.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The folder holding the current theme's files (theme_values.xml per package, lock_wallpaper,
     * ...), on the device's external storage.
     */
    public static String getThemeDirectory() {
        // The path is rebuilt on every call, so it follows the current external storage directory;
        // the folder itself is not created here.
        return new File(Environment.getExternalStorageDirectory(), "MIUI/theme").getAbsolutePath();
    }
}
