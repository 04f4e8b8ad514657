/*
 * Checks what the model stores and shows: the default workspace after a start, rows and icons for
 * installed apps, and how the model reacts to package add and remove broadcasts. It also checks
 * the order in which the loader calls its callbacks, and that cleanup() stops a load. Stored state
 * is read straight from LauncherProvider through rows(), and shown state from the view tree
 * through tags(). Every test starts from Robolectric's fresh application, so the provider holds
 * only the default workspace plus what the test inserts.
 */
package com.miui.home.launcher;

import static com.miui.home.launcher.LauncherTestSupport.context;
import static com.miui.home.launcher.LauncherTestSupport.idle;
import static com.miui.home.launcher.LauncherTestSupport.idleUntil;
import static com.miui.home.launcher.LauncherTestSupport.installApp;
import static com.miui.home.launcher.LauncherTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.gadget.GadgetItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The default workspace on start, apps with no icon, packages added and removed, loading and provider rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ModelTest {
    private final Context context = context();
    private final ContentResolver cr = context.getContentResolver();

    private LauncherModel model() {
        return ((LauncherApplication) context).getModel();
    }

    /**
     * Returns every provider row matching the filter, ordered by _id, as ContentValues; a null
     * filter returns all rows. The try-with-resources closes the cursor even when an assertion
     * later fails.
     */
    private List<ContentValues> rows(String where, String... args) {
        ArrayList<ContentValues> list = new ArrayList<>();
        try (Cursor c = cr.query(LauncherProvider.CONTENT_URI, null, where, args, "_id")) {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(c, v);
                list.add(v);
            }
        }
        return list;
    }

    /**
     * Walks the view tree depth first and adds each distinct ItemInfo tag once. The contains check
     * stops a tag from being counted twice when more than one view carries it. The list is both
     * filled and returned, so callers can pass a new list and use the result directly.
     */
    private static ArrayList<Object> tags(View view, ArrayList<Object> out) {
        // Items with rows (the widget strip's entries have none).
        if (view.getTag() instanceof ItemInfo && ((ItemInfo) view.getTag()).id != -1 && !out.contains(view.getTag())) {
            out.add(view.getTag());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tags(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void startShowsDefaultWorkspace() {
        Launcher launcher = start().get();
        ArrayList<Object> shown = tags(launcher.getWindow().getDecorView(), new ArrayList<>());
        // Items are counted by class first: a gadget is never counted as a folder or hot seat. A
        // shortcut is counted only when its container is -101, so the 4 means four such shortcuts
        // outside folders.
        int gadgets = 0, folders = 0, hotSeats = 0;
        for (Object tag : shown) {
            ItemInfo item = (ItemInfo) tag;
            if (item instanceof GadgetItem) {
                gadgets++;
            } else if (item instanceof FolderInfo) {
                folders++;
                // Every folder shown must hold exactly 3 items.
                assertEquals(3, ((FolderInfo) item).count());
            } else if (item.container == -101L) {
                hotSeats++;
            }
        }
        assertEquals(5, gadgets);
        assertEquals(1, folders);
        assertEquals(4, hotSeats);
        // The default Settings app is not installed in the host: its icon and row go.
        assertTrue(rows("intent LIKE ?", "%com.android.settings/%").isEmpty());
    }

    @Test
    public void appsGetIconsAndPackageChangesFollow() {
        installApp("org.example.notes", "Notes");
        Launcher launcher = start().get();
        // Notes was installed before start(), so the first load adds its row together with the
        // default workspace.
        List<ContentValues> notes = rows("intent LIKE ?", "%org.example.notes/%");
        assertEquals(1, notes.size());
        // The first free cell: first screen, row 3, next to the folder (the uninstalled Settings app's cell is free).
        assertEquals(0, (int) notes.get(0).getAsInteger("itemType"));
        assertEquals(-100L, (long) notes.get(0).getAsLong("container"));
        // Compared with the stored screen order rather than a fixed id, so the check holds
        // whatever ids the screens got.
        assertEquals(LauncherModel.loadScreens(context).get(0), notes.get(0).getAsLong("screen"));
        assertEquals(1, (int) notes.get(0).getAsInteger("cellX"));
        assertEquals(3, (int) notes.get(0).getAsInteger("cellY"));

        installApp("org.example.maps", "Maps");
        // The broadcast carries a package: URI as the platform sends it. Only after it is sent
        // does the model look at Maps; installApp alone changes nothing once the launcher is
        // running.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "org.example.maps", null)));
        idleUntil(() -> hasShortcut(launcher, "org.example.maps"));
        assertEquals(1, rows("intent LIKE ?", "%org.example.maps/%").size());

        // The package must leave the package manager before the broadcast, so that when the model
        // checks, the app really is gone.
        shadowOf(context.getPackageManager()).removePackage("org.example.notes");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "org.example.notes", null)));
        // Two waits, because the row is deleted and the view removed in separate steps, and either
        // could finish first.
        idleUntil(() -> rows("intent LIKE ?", "%org.example.notes/%").isEmpty());
        idleUntil(() -> !hasShortcut(launcher, "org.example.notes"));
    }

    @Test
    public void appsBeyondTheFreeCellsGetANewScreen() {
        // The default workspace leaves 25 cells free once the uninstalled Settings icon goes.
        for (int i = 0; i < 26; i++) {
            // Twenty-six apps are one more than the 25 free cells, so 25 fill the existing screens
            // and 1 goes to a new fourth screen.
            installApp("org.example.app" + i, "App " + i);
        }
        Launcher launcher = start().get();
        assertEquals(4, launcher.getWorkspace().getScreenCount());
        long last = launcher.getWorkspace().getCellLayoutAt(3).getScreenId();
        // Exactly one item of type 0, the same type as the installed Notes row above, sits on the
        // new last screen.
        assertEquals(1, rows("itemType=? AND screen=?", "0", String.valueOf(last)).size());
        assertEquals(26, tags(launcher.getWorkspace(), new ArrayList<>()).stream()
                .filter(t -> t instanceof ShortcutInfo && ((ShortcutInfo) t).itemType == 0).count());
    }

    /**
     * Searches the whole window, not just the workspace, so a shortcut in the hot seats or a
     * folder's shown views also counts.
     */
    private static boolean hasShortcut(Launcher launcher, String pkg) {
        for (Object tag : tags(launcher.getWindow().getDecorView(), new ArrayList<>())) {
            if (tag instanceof ShortcutInfo && pkg.equals(((ShortcutInfo) tag).getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** Records the loader's calls, as the launcher would get them. */
    static class RecordingCallback implements ItemsCallback {
        final ArrayList<String> calls = new ArrayList<>();
        final LauncherModel model;
        ArrayList missing;

        /**
         * The model is kept so onItemsLoaded can call back into it, as the real launcher does.
         */
        RecordingCallback(LauncherModel model) {
            this.model = model;
        }

        /**
         * Calls continueBinding at once; the test's expected order puts every later binding step
         * after "loaded" only once this call is made.
         */
        public void onItemsLoaded(ArrayList items) {
            calls.add("loaded");
            model.continueBinding();
        }

        public void bindItems(ArrayList items) {
            calls.add("items");
        }

        /**
         * A run of ranged binds is recorded as one "range", so the result does not depend on how
         * the loader splits the items into ranges. It reads the last entry, so it expects
         * something recorded earlier, which "loaded" supplies.
         */
        public void bindItems(ArrayList items, int start, int end) {
            if (!calls.get(calls.size() - 1).equals("range")) {
                calls.add("range");
            }
        }

        public void bindFolders(HashMap folders) {
            calls.add("folders");
        }

        public void bindAppWidget(LauncherAppWidgetInfo item) {
            calls.add("widget");
        }

        /**
         * Consecutive gadget binds collapse into one "gadget", in the same way as ranges.
         */
        public void bindGadget(GadgetItem item) {
            if (!calls.get(calls.size() - 1).equals("gadget")) {
                calls.add("gadget");
            }
        }

        public void bindWidgets() {
            calls.add("widgets");
        }

        public void bindIconMap(HashMap iconMap) {
            calls.add("icons");
        }

        /**
         * The list is kept so the test can look at the items the loader reports as missing.
         */
        public void addMissingIcons(ArrayList missingApps) {
            missing = missingApps;
            calls.add("missing");
        }

        /**
         * Records the size, so one item is recorded as "useless1".
         */
        public void removeUselessIcons(ArrayList uselessItems) {
            calls.add("useless" + uselessItems.size());
        }

        public void onItemsRemoved(ArrayList removed) {
            calls.add("removed");
        }

        public void onFinishBinding() {
            calls.add("finish");
        }

        public void onLoadFinished() {
            calls.add("done");
        }

        /**
         * Always reports the first screen as the current one.
         */
        public int getCurrentScreen() {
            return 0;
        }

        public void clearWorkspace() {
            calls.add("clear");
        }
    }

    @Test
    public void loaderBindsInOrderAndStopsOnCleanup() {
        // A type-4 row on the third stored screen at cell 0,0, 2x2, with appWidgetId 7. Once
        // loaded it makes the single "widget" entry in the expected order.
        ContentValues widget = new ContentValues();
        widget.put("itemType", 4);
        widget.put("container", -100);
        widget.put("screen", LauncherModel.loadScreens(context).get(2));
        widget.put("cellX", 0);
        widget.put("cellY", 0);
        widget.put("spanX", 2);
        widget.put("spanY", 2);
        widget.put("appWidgetId", 7);
        cr.insert(LauncherProvider.CONTENT_URI, widget);
        installApp("org.example.notes", "Notes");

        RecordingCallback cb = new RecordingCallback(model());
        ((LauncherApplication) context).getModel(cb).startLoading(context, true);
        idleUntil(() -> cb.calls.contains("done"));
        // The whole sequence must match exactly: an added, dropped or reordered step fails.
        assertEquals(List.of("loaded", "range", "folders", "widget", "widgets", "gadget", "missing", "useless1",
                "finish", "done"), cb.calls);
        // Notes has no row yet, so the loader reports it as missing. The item handed over already
        // points at Notes's launcher activity and has container -100.
        ShortcutInfo notes = (ShortcutInfo) cb.missing.get(0);
        assertEquals(new ComponentName("org.example.notes", "org.example.notes.Main"), notes.getComponent());
        assertEquals(-100L, notes.container);

        RecordingCallback stopped = new RecordingCallback(model());
        ((LauncherApplication) context).getModel(stopped).startLoading(context, true);
        // cleanup() runs before any idle, so none of the queued load work has run yet. After
        // idle() nothing past that point may reach the second callback, and the loader no longer
        // hands it out.
        model().cleanup();
        idle();
        assertFalse(stopped.calls.contains("range"));
        assertFalse(stopped.calls.contains("done"));
        assertNull(model().getLoader().tryGetCallbacks(stopped));
    }
}
