/*
 * Robolectric tests that drive the launcher with synthetic touch streams sent to its DragLayer,
 * then check both the views and the rows LauncherProvider holds. Each test installs its packages,
 * then start() builds the activity. appIcon, folderIcon and find locate views by their ItemInfo
 * tags, point and shown convert cells and views to DragLayer coordinates, touch and drag send
 * gestures that share downTime, and row reads an item's container, screen and cell.
 * deleteZoneCanAcceptDropBranches calls canAcceptDrop directly through accepts instead of
 * dragging.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.miui.home.launcher.LauncherTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.home.launcher.gadget.GadgetItem;
import com.miui.mihome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Moving items, folders and the delete zone as a user does them, and DeleteZone.canAcceptDrop's branches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DragDropTest {
    private static final String APP = "com.example.drag";
    private final Context context = LauncherTestSupport.context();
    private ActivityController<Launcher> controller;
    private Launcher launcher;
    /**
     * Set on ACTION_DOWN and reused by the MOVE and UP events after it, so all of them form one
     * gesture.
     */
    private long downTime;

    private static void install(String pkg, boolean system) {
        LauncherTestSupport.installApp(pkg, pkg);
        if (system) {
            // Marking the package as a system app edits the shadow package manager's stored
            // package info in place; every test installs before calling start().
            shadowOf(LauncherTestSupport.context().getPackageManager()).getInternalMutablePackageInfo(pkg)
                    .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        }
    }

    private void start() {
        controller = LauncherTestSupport.start();
        launcher = controller.get();
        idle(600);
    }

    /**
     * Depth-first search that matches the tag by identity and only among shown views, so a hidden
     * view carrying the same tag is not returned.
     */
    private static View find(View view, ItemInfo tag) {
        if (view.getTag() == tag && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks only at direct children of each screen's cell layout, so an item inside a folder or in
     * the hot seats gives null.
     */
    private View appIcon(String pkg) {
        for (int i = 0; i < launcher.workspace.getScreenCount(); i++) {
            CellLayout layout = launcher.workspace.getCellLayoutAt(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                Object tag = layout.getChildAt(j).getTag();
                if (tag instanceof ShortcutInfo && pkg.equals(((ShortcutInfo) tag).getPackageName())) {
                    return layout.getChildAt(j);
                }
            }
        }
        return null;
    }

    /** The folder icon last placed on the first screen. */
    private FolderIcon folderIcon() {
        // Keeps overwriting the match, so with several folders on screen 0 the last in child order
        // wins; the tests rely on this to pick up a folder just added.
        CellLayout layout = launcher.workspace.getCellLayoutAt(0);
        FolderIcon found = null;
        for (int j = 0; j < layout.getChildCount(); j++) {
            if (layout.getChildAt(j) instanceof FolderIcon) {
                found = (FolderIcon) layout.getChildAt(j);
            }
        }
        return found;
    }

    /** The centre of a view, or of cell (x, y) of a cell layout, in DragLayer coordinates. */
    private float[] point(View view, int cellX, int cellY) {
        int[] a = new int[2];
        int[] b = new int[2];
        view.getLocationInWindow(a);
        launcher.getDragLayer().getLocationInWindow(b);
        float x = view.getWidth() / 2.0f;
        float y = view.getHeight() / 2.0f;
        if (view instanceof CellLayout) {
            CellLayout l = (CellLayout) view;
            // Cell size is content size divided by the column and row counts from resources: a
            // width of 720 with no padding and 4 columns gives 180, and cell 3 then centres at x
            // 630.
            float cw = (l.getWidth() - l.getPaddingLeft() - l.getPaddingRight()) / (float) l.getResources().getInteger(R.integer.cell_count_x);
            float ch = (l.getHeight() - l.getPaddingTop() - l.getPaddingBottom()) / (float) l.getResources().getInteger(R.integer.cell_count_y);
            x = l.getPaddingLeft() + cw * (cellX + 0.5f);
            y = l.getPaddingTop() + ch * (cellY + 0.5f);
        }
        // Subtracting the DragLayer's window location turns window coordinates into the
        // DragLayer's own.
        return new float[]{a[0] - b[0] + x, a[1] - b[1] + y};
    }

    /** Fraction fy down cell (x, y) as the shrunken editing screen shows it, in DragLayer coordinates. */
    private float[] shown(CellLayout l, int cellX, int cellY, float fy) {
        float cw = (l.getWidth() - l.getPaddingLeft() - l.getPaddingRight()) / (float) l.getResources().getInteger(R.integer.cell_count_x);
        float ch = (l.getHeight() - l.getPaddingTop() - l.getPaddingBottom()) / (float) l.getResources().getInteger(R.integer.cell_count_y);
        Rect r = new Rect(0, 0, (int) cw, (int) ch);
        // The rect starts in the CellScreen's coordinates, offset by the layout's position within
        // it, before scaleRect shrinks it as editing mode shows it.
        r.offset(l.getLeft() + l.getPaddingLeft() + (int) (cw * cellX), l.getTop() + l.getPaddingTop() + (int) (ch * cellY));
        ((CellScreen) l.getParent()).scaleRect(r);
        float[] origin = point((View) l.getParent(), 0, 0);
        View screen = (View) l.getParent();
        // point() gives the screen's centre, so subtracting half its size yields its top-left; fy
        // then picks a height in the cell, 0.05 near the top and 0.9 near the bottom.
        return new float[]{origin[0] - screen.getWidth() / 2f + r.centerX(), origin[1] - screen.getHeight() / 2f + r.top + fy * r.height()};
    }

    private void touch(int action, float[] p) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
        launcher.getDragLayer().dispatchTouchEvent(ev);
        // Recycling returns the event to its pool once it has been dispatched.
        ev.recycle();
        idle(50);
    }

    /** Long-presses view, moves the finger to p (waiting there waitMs) and lifts it. */
    private void drag(View view, float[] p, long waitMs) {
        touch(MotionEvent.ACTION_DOWN, point(view, 0, 0));
        // Holding still for a second before moving makes this a long press, which starts the drag
        // asserted next.
        idle(1000);
        assertTrue(launcherDragging());
        touch(MotionEvent.ACTION_MOVE, p);
        idle(waitMs);
        touch(MotionEvent.ACTION_UP, p);
        idle(500);
    }

    private boolean launcherDragging() {
        // A drag counts as running when a DragView is the DragLayer's topmost child.
        return launcher.getDragLayer().getChildAt(launcher.getDragLayer().getChildCount() - 1) instanceof DragView;
    }

    private long[] row(long id) {
        try (Cursor c = context.getContentResolver().query(LauncherProvider.CONTENT_URI,
                new String[]{"container", "screen", "cellX", "cellY"}, "_id=?", new String[]{"" + id}, null)) {
            // Null when no row has the id, which the tests use to check that an item was deleted.
            return c.moveToNext() ? new long[]{c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3)} : null;
        }
    }

    @Test
    public void dragToAnotherScreenStaysAfterRestart() {
        install(APP, false);
        start();
        View icon = appIcon(APP);
        ShortcutInfo info = (ShortcutInfo) icon.getTag();
        touch(MotionEvent.ACTION_DOWN, point(icon, 0, 0));
        idle(1000);
        // Held at the right edge, the workspace scrolls to the next screen.
        touch(MotionEvent.ACTION_MOVE, new float[]{launcher.getDragLayer().getWidth() - 4, 600});
        idle(800);
        // Coming back to the middle stops further scrolling, leaving the workspace on screen 1.
        touch(MotionEvent.ACTION_MOVE, new float[]{launcher.getDragLayer().getWidth() / 2f, 600});
        idle(1000);
        assertEquals(1, launcher.workspace.getCurrentScreenIndex());
        CellLayout second = launcher.workspace.getCellLayoutAt(1);
        float[] p = point(second, 3, 3);
        touch(MotionEvent.ACTION_MOVE, p);
        touch(MotionEvent.ACTION_UP, p);
        idle(500);
        assertEquals(info, second.getChildAtCell(3, 3).getTag());
        // Column 1 of row() is the screen id, so the move is checked in the database as well as in
        // the view.
        assertEquals(second.getScreenId(), row(info.id)[1]);

        // On the shrunken editing screen the icon is held where it shows; its picture, dropped
        // centred just inside the top of the shown cell (2, 2), lands there.
        shadowOf(launcher).clickMenuItem(2);
        idle(1000);
        float[] centre = point(second.getChildAtCell(3, 3), 0, 0);
        float[] from = shown(second, 3, 3, 0.9f);
        touch(MotionEvent.ACTION_DOWN, from);
        idle(1000);
        assertTrue(launcherDragging());
        float[] to = shown(second, 2, 2, 0.05f);
        // The picture keeps its offset (centre minus from) from the finger, so the finger at from
        // + (to - centre) puts the picture's centre on to; for example, a press 40 px left of
        // centre ends 40 px left of to.
        float[] finger = {to[0] - centre[0] + from[0], to[1] - centre[1] + from[1]};
        touch(MotionEvent.ACTION_MOVE, finger);
        touch(MotionEvent.ACTION_UP, finger);
        idle(500);
        assertEquals(info, second.getChildAtCell(2, 2).getTag());
        // Back leaves editing mode before the activity is torn down.
        launcher.onBackPressed();
        idle(1000);

        // After a full pause, stop and destroy and a fresh start, the item is found at (2, 2) only
        // if the database kept the move.
        controller.pause().stop().destroy();
        start();
        View moved = launcher.workspace.getCellLayoutAt(1).getChildAtCell(2, 2);
        assertEquals(info.id, ((ItemInfo) moved.getTag()).id);
    }

    @Test
    public void folderTakesItemOpensAndLetsItOut() {
        install(APP, false);
        start();
        FolderIcon folderIcon = folderIcon();
        FolderInfo folder = (FolderInfo) folderIcon.getTag();
        View icon = appIcon(APP);
        ShortcutInfo info = (ShortcutInfo) icon.getTag();
        drag(icon, point(folderIcon, 0, 0), 100);
        // The folder on the first screen held 3 items, as the count returning to 3 further down
        // confirms.
        assertEquals(4, folder.count());
        // The moved item's container column now holds the folder's id.
        assertEquals(folder.id, row(info.id)[0]);
        // The fourth preview slot, item4, now shows a picture.
        assertNotNull(((ImageView) folderIcon.findViewById(R.id.item4)).getDrawable());
        assertNull(appIcon(APP));

        // A hot seat is freed for what follows: its item moves to the desktop.
        CellLayout first = launcher.workspace.getCellLayoutAt(0);
        HotSeats seats = (HotSeats) launcher.findViewById(R.id.hot_seats);
        // The seat's centre is taken before its item leaves, and it is reused as a drop point
        // twice below.
        float[] seat = point(seats.getChildAt(0), 0, 0);
        drag(seats.getChildAt(0), point(first, 2, 3), 100);

        // Tapping opens it over the dimmed desktop.
        folderIcon.performClick();
        idle(1000);
        assertTrue(launcher.isFolderOpen());
        // 0.3 is the dimmed desktop's alpha; it returns to 1.0 once the folder closes.
        assertEquals(0.3f, launcher.screen.getAlpha(), 0.01f);
        View item = find(launcher.findViewById(R.id.folder), info);
        assertNotNull(item);

        // Dragged out, the folder closes and the item lands on the free seat, then on a free cell.
        drag(item, seat, 500);
        assertFalse(launcher.isFolderOpen());
        assertEquals(3, folder.count());
        assertEquals(-101L, row(info.id)[0]);
        // find searches the hot seats because appIcon only looks at workspace screens.
        drag(find(seats, info), point(first, 3, 3), 100);
        assertEquals(info, first.getChildAtCell(3, 3).getTag());
        assertEquals(-100L, row(info.id)[0]);

        // Back closes an open folder.
        folderIcon.performClick();
        idle(1000);
        launcher.onBackPressed();
        idle(1000);
        assertFalse(launcher.isFolderOpen());
        assertEquals(View.GONE, launcher.findViewById(R.id.folder_cling).getVisibility());
        assertEquals(1.0f, launcher.screen.getAlpha(), 0.01f);

        // Menu Add (editing mode) → folder places a new, empty folder with its row.
        shadowOf(launcher).clickMenuItem(2);
        idle(1000);
        shadowOf(launcher).clickMenuItem(2);
        // The Add dialog is built through onCreateDialog and shown by hand; its item 2 picks the
        // folder.
        AlertDialog dialog = (AlertDialog) launcher.onCreateDialog(1, null);
        dialog.show();
        shadowOf(dialog).clickOnItem(2);
        launcher.onBackPressed();
        idle(1000);
        FolderIcon single = folderIcon();
        FolderInfo singleInfo = (FolderInfo) single.getTag();
        assertEquals(0, singleInfo.count());
        assertEquals(-100L, row(singleInfo.id)[0]);

        // A shortcut dropped on it joins it; a folder (here in the hot seats) whose last item is
        // dragged out goes from its seat and the database.
        drag(single, seat, 100);
        drag(first.getChildAtCell(3, 3), point(single, 0, 0), 100);
        assertEquals(1, singleInfo.count());
        single.performClick();
        idle(1000);
        drag(find(launcher.findViewById(R.id.folder), info), point(first, 3, 3), 500);
        assertEquals(info, first.getChildAtCell(3, 3).getTag());
        assertNull(single.getParent());
        assertNull(row(singleInfo.id));
    }

    @Test
    public void deleteZoneUninstallsRefusesSystemAppsAndPutsBackOnCancel() {
        install(APP, false);
        install("com.example.system", true);
        start();
        View deleteZone = launcher.findViewById(R.id.delete_zone);

        View system = appIcon("com.example.system");
        ItemInfo systemInfo = (ItemInfo) system.getTag();
        drag(system, point(deleteZone, 0, 0), 100);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.error).getVisibility());
        assertSame(systemInfo, appIcon("com.example.system").getTag());
        assertNotNull(row(systemInfo.id));

        View icon = appIcon(APP);
        ShortcutInfo info = (ShortcutInfo) icon.getTag();
        // The gesture is sent by hand instead of through drag() so the delete zone can be checked
        // while the drag is under way.
        touch(MotionEvent.ACTION_DOWN, point(icon, 0, 0));
        idle(1000);
        assertTrue(deleteZone.isShown());
        float[] p = point(deleteZone, 0, 0);
        touch(MotionEvent.ACTION_MOVE, p);
        touch(MotionEvent.ACTION_UP, p);
        idle(500);
        ShadowActivity.IntentForResult uninstall = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals(APP, uninstall.intent.getData().getSchemeSpecificPart());
        assertEquals(13, uninstall.requestCode);
        // The icon leaves the workspace as soon as the uninstall request starts, before any result
        // arrives.
        assertNull(appIcon(APP));

        // A cancelled result puts back the same ItemInfo instance, not a copy.
        shadowOf(launcher).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        idle(500);
        assertSame(info, appIcon(APP).getTag());
    }

    /** Asks the delete zone about a drop of info (written to the database first if new). */
    private boolean accepts(ItemInfo info) {
        // An id of -1 marks an item that was never saved; it is written to screen 2, cell (0, 0),
        // so canAcceptDrop has a row to keep or delete.
        if (info.id == -1) {
            LauncherModel.addItemToDatabase(launcher, info, -100L, launcher.workspace.getCellLayoutAt(2).getScreenId(), 0, 0);
            idle(10);
        }
        boolean accepted = ((DeleteZone) launcher.findViewById(R.id.delete_zone)).canAcceptDrop(
                new DragItem(launcher.workspace, null, info, null));
        idle(10);
        return accepted;
    }

    @Test
    public void deleteZoneCanAcceptDropBranches() {
        start();
        // Refused: retained items, the launcher's own intents, folders with items.
        ShortcutInfo retained = new ShortcutInfo();
        retained.retained = true;
        assertFalse(accepts(retained));
        ShortcutInfo own = new ShortcutInfo();
        own.intent = new Intent().setClassName(context, Launcher.class.getName());
        assertFalse(accepts(own));
        // A refused drop leaves in place the row that accepts wrote.
        assertNotNull(row(own.id));
        // The stock first-screen folder has items, so it is refused.
        assertFalse(accepts((FolderInfo) folderIcon().getTag()));

        // Accepted and removed: an empty folder, a widget, a gadget, an app shortcut with no
        // component or one that no longer resolves.
        FolderInfo empty = (FolderInfo) launcher.addFolder(launcher.workspace.getCellLayoutAt(2).getScreenId(), 1, 1).getTag();
        ShortcutInfo gone = new ShortcutInfo();
        gone.intent = new Intent().setClassName("com.example.gone", "com.example.gone.Main");
        for (ItemInfo item : new ItemInfo[]{empty, new LauncherAppWidgetInfo(7), new GadgetItem(4), new ShortcutInfo(), gone}) {
            assertTrue(accepts(item));
            // Each accepted item's row is gone; toString as the message names the failing item.
            assertNull(item.toString(), row(item.id));
        }

        // A new item from the widget strip (container -1) is accepted and nothing is written.
        ShortcutInfo fresh = new ShortcutInfo();
        fresh.container = -1L;
        // canAcceptDrop is called directly, since accepts would first save an item whose id is -1.
        assertTrue(((DeleteZone) launcher.findViewById(R.id.delete_zone)).canAcceptDrop(
                new DragItem(launcher.workspace, null, fresh, null)));
        // The id stays -1, showing that no row was written.
        assertEquals(-1L, fresh.id);
    }
}
