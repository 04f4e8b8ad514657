/*
 * Callbacks through which the model hands loaded and changed items to the launcher, using raw
 * lists and maps. LauncherModel posts these calls to the main thread; for example, onItemsRemoved
 * gets a list of PackageItem.
 */
package com.miui.home.launcher;

import com.miui.home.launcher.gadget.GadgetItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the model tells the launcher (the only callback) while loading and when packages change.
 */
public interface ItemsCallback {
    void onItemsLoaded(ArrayList itemsLoaded);

    void bindItems(ArrayList items);

    void bindItems(ArrayList items, int start, int end);

    void bindFolders(HashMap folders);

    void bindAppWidget(LauncherAppWidgetInfo item);

    void bindGadget(GadgetItem item);

    void bindWidgets();

    void bindIconMap(HashMap iconMap);

    void addMissingIcons(ArrayList missingApps);

    void removeUselessIcons(ArrayList uselessItems);

    void onItemsRemoved(ArrayList removedPackageItems);

    void onFinishBinding();

    void onLoadFinished();

    int getCurrentScreen();

    void clearWorkspace();
}
