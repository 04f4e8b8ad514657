/*
 * Runs loading and every favorites write on one HandlerThread, so writes apply in the order posted
 * and a load starts only after the writes posted before it. The static helpers update an
 * ItemInfo's fields at once on the caller's thread and post the matching provider change to the
 * worker, which they find from any Context. Package broadcasts become worker jobs that add, delete
 * or re-read application rows. Those jobs then post their results to the launcher on the main
 * thread through the weakly held ItemsCallback.
 */
package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.Parcelable;
import android.util.Log;

import com.miui.mihome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher's model: starts and stops the loader (LoaderTask) on its worker thread, writes
 * items to the favorites database (through InsertItemRunnable, UpdateItemRunnable,
 * DeleteItemRunnable and ApplyBatchRunnable on the worker), and follows packages being added,
 * changed and removed while the launcher runs.
 */
public class LauncherModel extends BroadcastReceiver {
    static final String TAG = "Launcher.Model";

    final LauncherApplication app;
    final IconCache iconCache;
    /**
     * Bound to the main looper, so post() delivers results on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /** The model's worker thread: loading and database writes run there, in order. */
    private final HandlerThread workerThread;
    /**
     * A single thread, so jobs run one at a time in posting order; a job posted from the worker
     * itself runs after the jobs already queued.
     */
    final Handler worker;
    /**
     * Held weakly so a destroyed launcher activity is not kept alive by the model.
     */
    private WeakReference<ItemsCallback> callbacks;
    private LoaderTask loader;

    LauncherModel(LauncherApplication app, IconCache iconCache) {
        this.app = app;
        this.iconCache = iconCache;
        workerThread = new HandlerThread("launcher-loader", Process.THREAD_PRIORITY_DEFAULT);
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
    }

    /** The worker of the application's model. */
    static Handler worker(Context context) {
        // Requires the application context to be a LauncherApplication; the static writers use
        // this to reach the worker.
        return ((LauncherApplication) context.getApplicationContext()).getModel().worker;
    }

    Looper getWorkerLooper() {
        return workerThread.getLooper();
    }

    synchronized void initialize(ItemsCallback cb) {
        callbacks = new WeakReference<ItemsCallback>(cb);
    }

    synchronized ItemsCallback getCallbacks() {
        return callbacks != null ? callbacks.get() : null;
    }

    synchronized LoaderTask getLoader() {
        return loader;
    }

    /** Posts to the UI thread. */
    void post(Runnable r) {
        handler.post(r);
    }

    /**
     * Stops any load in progress and starts a new one on the worker thread. isLaunching is true
     * when the launcher is being created (a fresh workspace).
     */
    public void startLoading(Context context, boolean isLaunching) {
        synchronized (this) {
            // Without a live callback there is nobody to bind to, so no load starts.
            ItemsCallback cb = getCallbacks();
            if (cb == null) {
                return;
            }
            if (loader != null) {
                // The old loader is stopped under the model's lock before the new one replaces it,
                // so only the newest load reaches the launcher.
                loader.stopLocked();
            }
            loader = new LoaderTask(this, context.getApplicationContext(), cb, isLaunching);
            worker.post(loader);
        }
    }

    /** Stops the load in progress: none of its remaining steps reaches the launcher. */
    public void cleanup() {
        synchronized (this) {
            if (loader != null) {
                loader.stopLocked();
            }
        }
    }

    /** Called by BindRunnable once the workspace is ready for the loaded items. */
    void continueBinding() {
        LoaderTask current = getLoader();
        if (current != null) {
            // Resumes the current load's binding; with no loader it does nothing.
            current.bindRemaining();
        }
    }

    public void dumpState() {
        LoaderTask current = getLoader();
        Log.d(TAG, "mCallbacks=" + getCallbacks());
        Log.d(TAG, "mLoader=" + current + (current != null ? " stopped=" + current.mStopped + " bound=" + current.bindingStepDone : ""));
    }

    // ---- item writes ----

    /** Gives the item a new row id and inserts it with the given position. */
    static void addItemToDatabase(Context context, ItemInfo item, long container, long screen, int cellX, int cellY) {
        // The item's fields change at once; the row is written later on the worker.
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentResolver cr = context.getContentResolver();
        // The id comes from a synchronous provider call on the calling thread, so item.id is valid
        // on return even though the insert is still queued.
        item.id = generateNewId(cr);
        ContentValues values = new ContentValues();
        item.writeToValues(values);
        // writeToValues leaves _id out, so it is added here.
        values.put("_id", item.id);
        worker(context).post(new InsertItemRunnable(cr, values, item, false));
    }

    static long generateNewId(ContentResolver cr) {
        Bundle result = cr.call(LauncherProvider.CONTENT_URI, LauncherProvider.METHOD_NEW_ID, null, null);
        return result.getLong("value");
    }

    /** Moves the item to a container (desktop -100, hot seats -101, or a folder id) and cell. */
    static void moveItemInDatabase(Context context, ItemInfo item, long container, long screen, int cellX, int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        // Only the four position columns are written, in the order of ItemPositionKeys.keys:
        // container, cellX, cellY, screen.
        values.put(ItemPositionKeys.keys[0], item.container);
        values.put(ItemPositionKeys.keys[1], item.cellX);
        values.put(ItemPositionKeys.keys[2], item.cellY);
        values.put(ItemPositionKeys.keys[3], item.screen);
        worker(context).post(new UpdateItemRunnable(context.getContentResolver(),
                FavoritesContract.getItemContentUri(item.id), values));
    }

    static void deleteItemFromDatabase(Context context, ItemInfo item) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // A one-operation batch deletes only the item's own row.
        ops.add(ContentProviderOperation.newDelete(FavoritesContract.getItemContentUri(item.id)).build());
        worker(context).post(new ApplyBatchRunnable(context.getContentResolver(), LauncherSettings.AUTHORITY, ops));
    }

    /** Deletes the folder's row and the rows of the items in it. */
    static void deleteFolderFromDatabase(Context context, FolderInfo folder) {
        ContentResolver cr = context.getContentResolver();
        // Two jobs are posted: the folder's row goes first, then every row whose container is the
        // folder's id. Both run in that order on the worker.
        worker(context).post(new DeleteItemRunnable(cr, folder));
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newDelete(FavoritesContract.CONTENT_URI)
                .withSelection("container=?", new String[]{Long.toString(folder.id)}).build());
        worker(context).post(new ApplyBatchRunnable(cr, LauncherSettings.AUTHORITY, ops));
    }

    /** Stores the item's launch count. */
    static void markLaunched(Context context, ShortcutInfo info) {
        ContentValues values = new ContentValues();
        // Only the launchCount column is written; the caller sets the new count on the item before
        // calling.
        values.put("launchCount", info.launchCount);
        worker(context).post(new UpdateItemRunnable(context.getContentResolver(),
                FavoritesContract.getItemContentUri(info.id), values));
    }

    /**
     * Makes a shortcut (item type 1) from a shortcut picker's result and writes it at the cell.
     * Returns null when the result holds no intent.
     */
    ShortcutInfo addShortcut(Context context, Intent data, CellInfo cell) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
            return null;
        }
        ShortcutInfo info = new ShortcutInfo();
        info.itemType = 1;
        info.intent = intent;
        info.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Parcelable bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // A bitmap extra is redrawn at the cache's icon size. Otherwise an icon resource
        // reference, if present, is kept as package and resource name, and with neither the
        // shortcut gets no icon here.
        if (bitmap instanceof Bitmap) {
            info.setIcon(iconCache.createIconBitmap(new android.graphics.drawable.BitmapDrawable(
                    context.getResources(), (Bitmap) bitmap)));
        } else {
            Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (extra instanceof Intent.ShortcutIconResource) {
                Intent.ShortcutIconResource res = (Intent.ShortcutIconResource) extra;
                info.iconPackage = res.packageName;
                info.iconResource = res.resourceName;
            }
        }
        info.updateStatus(context);
        // Shortcuts from the picker always land on the desktop at the cell's screen and position.
        addItemToDatabase(context, info, LauncherSettings.CONTAINER_DESKTOP, cell.screen, cell.cellX, cell.cellY);
        return info;
    }

    // ---- reading ----

    /** The screen ids in screen order; a database without screens gets one. */
    static ArrayList<Long> loadScreens(Context context) {
        ContentResolver cr = context.getContentResolver();
        ArrayList<Long> screens = new ArrayList<Long>();
        // Column 0 of FavoritesProjection.projection is read as the screen id, in screenOrder
        // order.
        Cursor c = cr.query(LauncherSettings.CONTENT_URI, FavoritesProjection.projection, null, null, "screenOrder");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    screens.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        if (screens.isEmpty()) {
            // An empty table gets a first screen with order 0, so callers always receive at least
            // one screen.
            screens.add(addScreen(context, 0));
        }
        return screens;
    }

    static long addScreen(Context context, int order) {
        ContentValues values = new ContentValues();
        // Column 1 of FavoritesProjection.projection holds the screen's order.
        values.put(FavoritesProjection.projection[1], order);
        Uri uri = context.getContentResolver().insert(LauncherSettings.CONTENT_URI, values);
        // The new screen's id is the last path segment of the inserted row's URI.
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** The launchable activities of a package (all packages when null), the launcher's own left out. */
    static List<ResolveInfo> findLaunchables(Context context, String packageName) {
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        if (packageName != null) {
            main.setPackage(packageName);
        }
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(main, 0);
        ArrayList<ResolveInfo> result = new ArrayList<ResolveInfo>();
        for (ResolveInfo ri : apps) {
            // Entries without activityInfo and the launcher's own activities are left out.
            if (ri.activityInfo != null && !context.getPackageName().equals(ri.activityInfo.packageName)) {
                result.add(ri);
            }
        }
        return result;
    }

    /** An application item (type 0) for a launchable activity, not yet placed. */
    ShortcutInfo makeAppInfo(ResolveInfo ri) {
        ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        ShortcutInfo info = new ShortcutInfo();
        info.itemType = 0;
        info.intent = new Intent(Intent.ACTION_MAIN);
        info.intent.addCategory(Intent.CATEGORY_LAUNCHER);
        info.intent.setComponent(cn);
        // The app's task is started or brought forward from its start rather than stacked on the
        // launcher's.
        info.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The label comes from the icon cache, which also caches the icon; the position stays
        // unset (-1).
        info.title = iconCache.getTitle(cn, ri);
        return info;
    }

    /**
     * Gives each new item the first free cell of the desktop, screen by screen in order (row by
     * row); when every screen is full a screen is added at the end.
     */
    static void placeOnFreeCells(Context context, ArrayList<Long> screens, List<? extends ItemInfo> placed,
            List<? extends ItemInfo> toPlace) {
        int countX = context.getResources().getInteger(R.integer.cell_count_x);
        int countY = context.getResources().getInteger(R.integer.cell_count_y);
        HashMap<Long, boolean[][]> occupied = new HashMap<Long, boolean[][]>();
        for (Long screen : screens) {
            occupied.put(screen, new boolean[countX][countY]);
        }
        for (ItemInfo item : placed) {
            // Only desktop items on a listed screen mark cells; hot-seat, folder and
            // unknown-screen items are skipped, and span cells outside the grid are clipped.
            boolean[][] cells = item.container == LauncherSettings.CONTAINER_DESKTOP ? occupied.get(item.screen) : null;
            if (cells == null) {
                continue;
            }
            for (int x = item.cellX; x < item.cellX + item.spanX; x++) {
                for (int y = item.cellY; y < item.cellY + item.spanY; y++) {
                    if (x >= 0 && y >= 0 && x < countX && y < countY) {
                        cells[x][y] = true;
                    }
                }
            }
        }
        // Never decreases, so once a screen is found full, later items don't look at it again.
        int screenIndex = 0;
        for (ItemInfo item : toPlace) {
            boolean done = false;
            while (!done) {
                // When every screen is full, a screen is appended with order screens.size(); the
                // caller's screens list grows too.
                if (screenIndex == screens.size()) {
                    long id = addScreen(context, screens.size());
                    screens.add(id);
                    occupied.put(id, new boolean[countX][countY]);
                }
                long screen = screens.get(screenIndex);
                boolean[][] cells = occupied.get(screen);
                // Row by row, then column by column, and each new item takes one cell whatever its
                // span. For example, on a 4x4 grid where a 2x1 item covers (0,0) and (1,0), two
                // new items get (2,0) and then (3,0).
                for (int y = 0; y < countY && !done; y++) {
                    for (int x = 0; x < countX && !done; x++) {
                        if (!cells[x][y]) {
                            cells[x][y] = true;
                            item.container = LauncherSettings.CONTAINER_DESKTOP;
                            item.screen = screen;
                            item.cellX = x;
                            item.cellY = y;
                            done = true;
                        }
                    }
                }
                if (!done) {
                    screenIndex++;
                }
            }
        }
    }

    /** Every item row of the favorites table, read as bare ItemInfo positions. */
    static ArrayList<ItemInfo> loadPositions(Context context) {
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        Cursor c = context.getContentResolver().query(FavoritesContract.CONTENT_URI, ItemColumns.itemProjection,
                null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ItemInfo item = new ItemInfo();
                    item.loadFromCursor(c);
                    items.add(item);
                }
            } finally {
                c.close();
            }
        }
        return items;
    }

    // ---- packages changing while the launcher runs ----

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        // The package name is the scheme-specific part of the package: URI; broadcasts without one
        // are ignored.
        final String packageName = data != null ? data.getSchemeSpecificPart() : null;
        if (packageName == null || packageName.length() == 0) {
            return;
        }
        final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        final Context appContext = context.getApplicationContext();
        // An update arrives as REMOVED then ADDED, both with EXTRA_REPLACING. The replacing ADDED
        // counts as a change and the replacing REMOVED is ignored, so icons of an updated app are
        // kept.
        if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || (Intent.ACTION_PACKAGE_ADDED.equals(action) && replacing)) {
            // All package work runs on the worker, queued behind loading and pending writes, since
            // it queries the provider.
            worker.post(() -> packageUpdated(appContext, packageName));
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            worker.post(() -> packageAdded(appContext, packageName));
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            worker.post(() -> packageRemoved(appContext, packageName));
        }
    }

    /** Runs on the worker: each launchable activity of the package without an icon gets one. */
    void packageAdded(Context context, String packageName) {
        // The package's cached icons and labels are dropped first, so the new version's are read.
        iconCache.removePackage(packageName);
        // Rows are read before placing, so new icons take only cells no existing desktop item
        // covers.
        ArrayList<ItemInfo> rows = loadPositions(context);
        ArrayList<ShortcutInfo> added = new ArrayList<ShortcutInfo>();
        for (ResolveInfo ri : findLaunchables(context, packageName)) {
            ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            // Activities that already have an application row are skipped, so a repeated broadcast
            // adds nothing twice.
            if (!hasAppItem(context, cn)) {
                added.add(makeAppInfo(ri));
            }
        }
        if (added.isEmpty()) {
            return;
        }
        placeOnFreeCells(context, loadScreens(context), rows, added);
        ContentResolver cr = context.getContentResolver();
        for (ShortcutInfo info : added) {
            info.id = generateNewId(cr);
            ContentValues values = new ContentValues();
            info.writeToValues(values);
            values.put("_id", info.id);
            // run() is called directly, since this already runs on the worker, so the rows exist
            // before the launcher is told.
            new InsertItemRunnable(cr, values, info, false).run();
        }
        ItemsCallback cb = getCallbacks();
        if (cb != null) {
            post(new LoadResultRunnable(this, added, cb));
        }
    }

    /** Runs on the worker: the package's application icons go (rows, then views). */
    void packageRemoved(Context context, String packageName) {
        iconCache.removePackage(packageName);
        ContentResolver cr = context.getContentResolver();
        // Only application rows (type 0) are checked; shortcuts and other item types of the
        // package stay.
        Cursor c = cr.query(FavoritesContract.CONTENT_URI, ItemColumns.itemProjection, "itemType=?",
                new String[]{"0"}, null);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ShortcutInfo info = new ShortcutInfo();
                    info.loadFromCursor(c);
                    if (packageName.equals(info.getPackageName())) {
                        ops.add(ContentProviderOperation.newDelete(FavoritesContract.getItemContentUri(info.id)).build());
                    }
                }
            } finally {
                c.close();
            }
        }
        if (!ops.isEmpty()) {
            // All matching rows go in one batch, run directly on the worker.
            new ApplyBatchRunnable(cr, LauncherSettings.AUTHORITY, ops).run();
        }
        final ArrayList<PackageItem> removed = new ArrayList<PackageItem>();
        removed.add(new PackageItem(packageName));
        final ItemsCallback cb = getCallbacks();
        if (cb != null) {
            post(() -> {
                // The callback is checked again when the post runs, so a launcher replaced in the
                // meantime is not told.
                if (cb == getCallbacks()) {
                    cb.onItemsRemoved(removed);
                }
            });
        }
    }

    /** Runs on the worker: the package's icons are read again and the launcher redraws them. */
    void packageUpdated(Context context, String packageName) {
        iconCache.removePackage(packageName);
        LoaderTask current = getLoader();
        ItemsCallback cb = getCallbacks();
        // Without a running loader or a live callback no icon map is sent, and no new activities
        // are added either.
        if (current == null || cb == null) {
            return;
        }
        HashMap<ComponentName, Bitmap> icons = new HashMap<ComponentName, Bitmap>();
        for (ResolveInfo ri : findLaunchables(context, packageName)) {
            ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            // The cache was just cleared for this package, so these are the new version's icons.
            icons.put(cn, iconCache.getIcon(cn, ri));
        }
        post(new BindIconMapTask(current, icons, cb));
        // Activities the update added get application rows like a fresh install.
        packageAdded(context, packageName);
    }

    private static boolean hasAppItem(Context context, ComponentName cn) {
        Cursor c = context.getContentResolver().query(FavoritesContract.CONTENT_URI, new String[]{"intent"},
                "itemType=?", new String[]{"0"}, null);
        if (c == null) {
            return false;
        }
        try {
            while (c.moveToNext()) {
                String uri = c.getString(0);
                if (uri == null) {
                    continue;
                }
                try {
                    // Rows with a null or unparsable intent are skipped; the first row whose
                    // component matches returns true.
                    if (cn.equals(Intent.parseUri(uri, 0).getComponent())) {
                        return true;
                    }
                } catch (java.net.URISyntaxException e) {
                    // not an app of this component
                }
            }
        } finally {
            c.close();
        }
        return false;
    }
}
