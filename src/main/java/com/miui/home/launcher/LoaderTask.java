/*
 * Loads the workspace once on a worker thread and feeds it to the launcher in UI-thread steps. run
 * reads every favorites row into items, folders, widgets and gadgets, attaches folder contents,
 * and places an icon for each launchable app that has none. It then builds the ordered
 * pendingSteps list and posts onItemsLoaded. The launcher answers with bindRemaining, which posts
 * the queued steps. Each step checks through tryGetCallbacks that the load is still current before
 * touching the launcher, so a stopLocked call at any point makes later steps do nothing.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * One load of the workspace, run on the model's worker thread: reads every favorites row, then
 * hands the items to the launcher on the UI thread step by step (onItemsLoaded first; the rest
 * once the launcher calls back through bindRemaining). mStopped (set by cleanup or a
 * newer load) ends it; steps already posted then do nothing.
 */
class LoaderTask implements Runnable {
    private static final String TAG = "Launcher.Model";
    /** Items bound per BindRangeTask. */
    private static final int ITEMS_CHUNK = 6;

    final LauncherModel taskOwner;
    final Context context;
    final ItemsCallback callbacks;
    final boolean isLaunching;
    /**
     * Volatile so the worker loop and tryGetCallbacks see a stop set from another thread.
     */
    volatile boolean mStopped;
    /** Set by BindingStepNotifier once the last binding step has run. */
    boolean bindingStepDone;
    /**
     * Filled by run under this object's lock and drained by bindRemaining; the steps run in list
     * order.
     */
    private final ArrayList<Runnable> pendingSteps = new ArrayList<Runnable>();

    LoaderTask(LauncherModel owner, Context context, ItemsCallback callbacks, boolean isLaunching) {
        this.taskOwner = owner;
        this.context = context;
        this.callbacks = callbacks;
        this.isLaunching = isLaunching;
    }

    void stopLocked() {
        synchronized (this) {
            mStopped = true;
            // notifyAll wakes any thread waiting on this object's monitor.
            notifyAll();
        }
    }

    /** The callbacks, if this load still runs and the model still reports to them; else null. */
    ItemsCallback tryGetCallbacks(ItemsCallback oldCallbacks) {
        // Locks the model so the stop flag and its current callbacks are read together. Once the
        // model reports to callbacks other than those this load started with, null is returned and
        // stale steps skip binding.
        synchronized (taskOwner) {
            if (mStopped) {
                return null;
            }
            ItemsCallback cb = taskOwner.getCallbacks();
            if (cb != oldCallbacks) {
                return null;
            }
            // Reached when both the old and the current callbacks are null; the null is returned,
            // so callers skip the step.
            if (cb == null) {
                Log.w(TAG, "no mCallbacks");
            }
            return cb;
        }
    }

    @Override
    public void run() {
        final long start = SystemClock.uptimeMillis();
        // A load for a launcher being created runs at normal priority, a reload in the background.
        Process.setThreadPriority(isLaunching ? Process.THREAD_PRIORITY_DEFAULT : Process.THREAD_PRIORITY_BACKGROUND);
        final ItemsCallback cb = callbacks;
        ArrayList<Long> screens = LauncherModel.loadScreens(context);
        final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        ArrayList<LauncherAppWidgetInfo> widgets = new ArrayList<LauncherAppWidgetInfo>();
        final ArrayList<GadgetItem> gadgets = new ArrayList<GadgetItem>();
        ArrayList<ShortcutInfo> inFolders = new ArrayList<ShortcutInfo>();
        ArrayList<ShortcutInfo> useless = new ArrayList<ShortcutInfo>();
        HashSet<ComponentName> present = new HashSet<ComponentName>();
        ArrayList<ItemInfo> placed = new ArrayList<ItemInfo>();

        Cursor c = context.getContentResolver().query(FavoritesContract.CONTENT_URI, ItemColumns.itemProjection,
                null, null, null);
        // A null cursor leaves every list empty, so only missing apps get bound.
        if (c != null) {
            try {
                // Checked on each row so a stop ends the scan quickly.
                while (!mStopped && c.moveToNext()) {
                    int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
                    switch (itemType) {
                    case 0:
                    case 1: {
                        ShortcutInfo info = new ShortcutInfo();
                        info.loadFromCursor(c);
                        info.updateStatus(context);
                        if (itemType == 0) {
                            // App rows whose component is uninstalled or unset are not shown; they
                            // go to RemoveUselessIconsTask near the end of binding.
                            if (info.isUninstalled() || info.getComponent() == null) {
                                useless.add(info);
                                break;
                            }
                            // Remembers installed components so the launchable-app pass below adds
                            // no second icon.
                            present.add(info.getComponent());
                        }
                        // Only desktop and hotseat items bind directly; the others wait for their
                        // folder.
                        if (info.container == LauncherSettings.CONTAINER_DESKTOP
                                || info.container == LauncherSettings.CONTAINER_HOTSEAT) {
                            items.add(info);
                        } else {
                            inFolders.add(info);
                        }
                        break;
                    }
                    case 2: {
                        FolderInfo info = new FolderInfo();
                        info.loadFromCursor(c);
                        // Folders are bound as items and also kept by id to collect their
                        // children.
                        folders.put(info.id, info);
                        items.add(info);
                        break;
                    }
                    case 4: {
                        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(-1);
                        info.loadFromCursor(c);
                        widgets.add(info);
                        break;
                    }
                    case 5: {
                        // The appWidgetId column holds the gadget id, as written when the default
                        // workspace was seeded.
                        int gadgetId = c.getInt(c.getColumnIndexOrThrow("appWidgetId"));
                        GadgetItem info = GadgetFactory.createGadgetInfo(gadgetId);
                        if (info != null) {
                            info.loadFromCursor(c);
                            gadgets.add(info);
                        }
                        break;
                    }
                    default:
                        break;
                    }
                }
            } finally {
                c.close();
            }
        }
        for (ShortcutInfo info : inFolders) {
            // A child whose folder row was not loaded is dropped.
            FolderInfo folder = folders.get(info.container);
            if (folder != null) {
                folder.add(info);
            }
        }
        for (FolderInfo folder : folders.values()) {
            // Folder children are ordered by cellX, the position the seed stores from each child's
            // x.
            Collections.sort(folder.contents, (a, b) -> Integer.compare(a.cellX, b.cellX));
        }
        // Everything already on a screen, so placeOnFreeCells can avoid occupied cells.
        placed.addAll(items);
        placed.addAll(widgets);
        placed.addAll(gadgets);

        // Launchable apps with no icon get one, on the first free cells.
        ArrayList<ShortcutInfo> missing = new ArrayList<ShortcutInfo>();
        for (ResolveInfo ri : LauncherModel.findLaunchables(context, null)) {
            ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            // HashSet.add returns false for a component already present, so each app gets one new
            // icon even if it is listed twice.
            if (present.add(cn)) {
                missing.add(taskOwner.makeAppInfo(ri));
            }
        }
        LauncherModel.placeOnFreeCells(context, screens, placed, missing);
        // A stop during loading returns here, before any binding is queued.
        if (mStopped) {
            return;
        }

        // Items of the current screen are bound first.
        final int currentScreen = cb.getCurrentScreen();
        // Skips the reordering when the current screen index lies outside the loaded screens.
        if (currentScreen >= 0 && currentScreen < screens.size()) {
            final long currentId = screens.get(currentScreen);
            // Collections.sort is stable and false sorts before true, so desktop items on the
            // current screen move to the front while the rest keep their order. For example, if
            // the current screen's id is 8, a desktop item on screen 8 gets false and a hotseat
            // item gets true.
            Collections.sort(items, (a, b) -> Boolean.compare(
                    a.screen != currentId || a.container != LauncherSettings.CONTAINER_DESKTOP,
                    b.screen != currentId || b.container != LauncherSettings.CONTAINER_DESKTOP));
        }

        synchronized (this) {
            // Reset so bindingStepDone turns true only when this load's final step runs.
            bindingStepDone = false;
            pendingSteps.clear();
            // Items are bound in chunks of ITEMS_CHUNK: 14 items give three ranges starting at 0,
            // 6 and 12, of sizes 6, 6 and 2.
            for (int i = 0; i < items.size(); i += ITEMS_CHUNK) {
                pendingSteps.add(new BindRangeTask(this, items, cb, i, Math.min(ITEMS_CHUNK, items.size() - i)));
            }
            // Folders are handed over after every item range, including the ranges that hold the
            // folders themselves.
            pendingSteps.add(() -> {
                ItemsCallback launcher = tryGetCallbacks(cb);
                if (launcher != null) {
                    launcher.bindFolders(folders);
                }
            });
            pendingSteps.add(new StartBindingWidgetsLogger(this));
            for (LauncherAppWidgetInfo widget : widgets) {
                pendingSteps.add(new BindWorkspaceTask(this, widget, cb));
            }
            pendingSteps.add(new BindWidgetsTask(this, cb));
            pendingSteps.add(() -> {
                for (GadgetItem gadget : gadgets) {
                    // Checked for each gadget so a stop halts the remaining gadgets.
                    ItemsCallback launcher = tryGetCallbacks(cb);
                    if (launcher != null) {
                        launcher.bindGadget(gadget);
                    }
                }
            });
            pendingSteps.add(new AddMissingIconsTask(this, missing, cb));
            pendingSteps.add(new RemoveUselessIconsTask(this, useless, cb));
            // The finishing callbacks come after every bind and both icon passes.
            pendingSteps.add(() -> {
                ItemsCallback launcher = tryGetCallbacks(cb);
                if (launcher != null) {
                    launcher.onFinishBinding();
                    launcher.onLoadFinished();
                }
            });
            pendingSteps.add(new LoadTimeLogger(this, start));
            pendingSteps.add(new BindingStepNotifier(this));
        }
        // The launcher prepares its workspace (BindRunnable), then asks for the rest: bindRemaining.
        taskOwner.post(() -> {
            ItemsCallback launcher = tryGetCallbacks(cb);
            if (launcher != null) {
                launcher.onItemsLoaded(items);
            }
        });
    }

    /**
     * Called on the UI thread once the workspace is ready for the loaded items: posts the
     * remaining binding steps in order; the last (BindingStepNotifier) marks binding as done.
     */
    void bindRemaining() {
        synchronized (this) {
            // A stopped load posts nothing.
            if (!mStopped) {
                for (Runnable step : pendingSteps) {
                    taskOwner.post(step);
                }
            }
            // Cleared either way, so a second call never posts a step twice.
            pendingSteps.clear();
        }
    }
}
