/*
 * Sets and reads a badge message over an icon, with the badge background given as a resource id in
 * a named package.
 */
package com.miui.home.launcher;

/**
 * A view that carries a badge message over its icon, with an optional background taken from
 * another package's resources.
 */
public interface IconBadge {
    void setBadge(CharSequence text, String packageName, int resId);

    CharSequence getMessage();

    int getBadgeResId();

    boolean isMessageEmpty();
}
