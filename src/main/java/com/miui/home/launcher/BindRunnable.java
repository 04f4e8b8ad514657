/*
 * Holds the launcher and the loaded items, and run performs its steps in a fixed order, each
 * relying on the one before.
 */
package com.miui.home.launcher;

import java.util.ArrayList;

/**
 * Posted to the workspace's queue by Launcher.onItemsLoaded: builds the screens again from the
 * screens table (the loader may have added one for missing icons), empties the hot seats of
 * whatever an earlier load bound, then has the loader post the remaining binding steps.
 */
class BindRunnable implements Runnable {
    final Launcher launcher;
    final ArrayList items;

    BindRunnable(Launcher launcher, ArrayList items) {
        this.launcher = launcher;
        this.items = items;
    }

    @Override
    public void run() {
        // Screens are loaded first, so the items bound next have cell layouts to land in.
        launcher.getWorkspace().loadScreens();
        launcher.clearWorkspace();
        ((LauncherApplication) launcher.getApplication()).getModel().continueBinding();
    }
}
