/*
 * Holds only the package name; toString wraps it as Package(name) for logging.
 */
package com.miui.home.launcher;

/**
 * A package whose icons are to go, handed to ItemsCallback.onItemsRemoved.
 */
public class PackageItem {
    public final String packageName;

    public PackageItem(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "Package(" + packageName + ")";
    }
}
