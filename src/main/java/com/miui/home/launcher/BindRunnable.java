package com.miui.home.launcher;

import java.util.ArrayList;

/**
 * Posted to the workspace's queue by Launcher.onItemsLoaded: empties the workspace of whatever an
 * earlier load bound, then has the loader post the remaining binding steps.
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
        launcher.clearWorkspace();
        ((LauncherApplication) launcher.getApplication()).getModel().continueBinding();
    }
}
