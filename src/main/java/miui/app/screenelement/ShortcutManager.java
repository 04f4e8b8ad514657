/*
 * Resolves an id by asking the package manager for that package's launch intent and copying its
 * action and component into a new ShortcutInfo, with the category fixed to the launcher category.
 */
package miui.app.screenelement;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import miui.app.screenelement.util.ShortcutInfo;

/**
 * Finds the shortcut a slider target names by id: the id is an installed package, and the
 * shortcut is its launch activity as the package manager reports it.
 */
public class ShortcutManager {
    private final Context mContext;

    public ShortcutManager(Context context) {
        this.mContext = context;
    }

    /**
     * Null when the id is empty or names no launchable package.
     */
    public ShortcutInfo findShortcut(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Intent launch = this.mContext.getPackageManager().getLaunchIntentForPackage(id);
        // Without a component there is no package or class to copy, so this case also counts as
        // not found.
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        ShortcutInfo info = new ShortcutInfo();
        info.id = id;
        info.action = launch.getAction();
        info.category = Intent.CATEGORY_LAUNCHER;
        info.packageName = launch.getComponent().getPackageName();
        info.className = launch.getComponent().getClassName();
        return info;
    }
}
