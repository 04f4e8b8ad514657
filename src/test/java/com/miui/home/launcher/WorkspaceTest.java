/*
 * Drives a started Launcher under Robolectric through touch events, menu clicks, key events and
 * lifecycle calls, then checks what it started, showed or stored. Each test calls start() first,
 * because start() fills the shared controller field that later lifecycle calls such as pause,
 * newIntent and destroy go through. The touch helpers build MotionEvents in the workspace's own
 * coordinates and idle the main looper afterwards, so timeouts and scroll animations finish before
 * the asserts run. RecordingSearchManager is installed through @Config and keeps the last query in
 * a static field, so a test must reset that field before it relies on it.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.miui.home.launcher.LauncherTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.SearchManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.internal.view.menu.MenuBuilder;
import com.android.thememanager.WallpaperSettings;
import com.miui.home.launcher.gadget.ClockGadgetView;
import com.miui.home.launcher.gadget.GadgetItem;
import com.miui.home.launcher.gadget.GadgetView;
import com.miui.home.main.ThemeManagerMainActivity;
import com.miui.mihome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Opening apps, moving between screens, editing mode, the options menu, type to search and the
 * gadget lifecycle, driven from the Launcher activity as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WorkspaceTest.RecordingSearchManager.class)
public class WorkspaceTest {

    /** Records the searches the launcher opens (the host has no search UI). */
    @Implements(SearchManager.class)
    public static class RecordingSearchManager extends ShadowSearchManager {
        /**
         * Static, so the value outlives a single test in the same JVM;
         * typingOpensSearchWithTheText sets it to null before reading it.
         */
        public static String lastQuery;

        /**
         * Replaces the shadow's startSearch, so a search request only stores its initial text and
         * opens nothing.
         */
        @Implementation
        protected void startSearch(String initialQuery, boolean selectInitialQuery,
                ComponentName launchActivity, Bundle appSearchData, boolean globalSearch) {
            lastQuery = initialQuery;
        }
    }

    /**
     * Set by start() and null until then, so any test that calls controller directly must call
     * start() first.
     */
    private ActivityController<Launcher> controller;

    /** Starts the launcher (loading finished) and gives its window focus. */
    private Launcher start() {
        controller = LauncherTestSupport.start();
        // Focus is given before the 500 ms idle, so whatever the launcher posts on gaining focus
        // has run before the caller reads any state.
        controller.windowFocusChanged(true);
        idle(500);
        return controller.get();
    }

    private static MotionEvent event(long down, long time, int action, float x, float y) {
        // Pointer at (x, y) with meta state 0. down is the gesture's start time and time is this
        // event's time, so every event of one gesture shares the same down value.
        return MotionEvent.obtain(down, time, action, x, y, 0);
    }

    /** A press held past the long-press timeout on the workspace at x, y (its own coordinates). */
    private static void longPress(Workspace workspace, float x, float y) {
        long now = SystemClock.uptimeMillis();
        workspace.dispatchTouchEvent(event(now, now, MotionEvent.ACTION_DOWN, x, y));
        // Idling 1000 ms between down and up lets the long-press timeout fire on the main looper
        // while the finger is still down; the up then carries now + 1000 to match.
        idle(1000);
        workspace.dispatchTouchEvent(event(now, now + 1000, MotionEvent.ACTION_UP, x, y));
        idle(1000);
    }

    /** A quick swipe to the left, which moves the workspace on by a screen. */
    private static void swipeLeft(Workspace workspace) {
        long now = SystemClock.uptimeMillis();
        workspace.dispatchTouchEvent(event(now, now, MotionEvent.ACTION_DOWN, 600, 400));
        // Five moves of 100 px, 10 ms apart, take x from 600 to 100 in 50 ms, about 10 px per ms,
        // and the up follows at 60 ms. That speed makes the gesture count as a swipe rather than a
        // slow drag.
        for (int i = 1; i <= 5; i++) {
            workspace.dispatchTouchEvent(event(now, now + i * 10, MotionEvent.ACTION_MOVE, 600 - i * 100, 400));
        }
        workspace.dispatchTouchEvent(event(now, now + 60, MotionEvent.ACTION_UP, 100, 400));
        // The idle lets the snap to the next screen finish before the caller reads the screen
        // index.
        idle(1000);
    }

    @Test
    public void tapIconLaunchesWithBoundsAndUninstalledOffersInstall() throws Exception {
        // Installed before start(), so the loader already sees the app when it fills the
        // workspace.
        ComponentName app = LauncherTestSupport.installApp("com.example.notes", "Notes");
        Launcher launcher = start();
        // The new app's icon was put on the first free cell of the default screen.
        ShortcutIcon icon = (ShortcutIcon) launcher.getWorkspace().getCurrentCellLayout().getChildAtCell(1, 3);
        // The shortcut's data lives in the icon's tag; the checks below read and change it
        // directly.
        ShortcutInfo info = (ShortcutInfo) icon.getTag();
        assertEquals(app, info.getComponent());
        // A type-2 shortcut reads its status again after each launch: an app removed meanwhile is
        // found out then, and the next tap offers to install it.
        info.shortcutType = 2;
        // An activity the host disabled is installed but disabled: still launched, no install offer.
        launcher.getPackageManager().setComponentEnabledSetting(app, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // Two taps while the component is disabled; each still starts the activity, and the two
        // intents are read back in order below.
        icon.performClick();
        icon.performClick();
        assertEquals(app, shadowOf(launcher).getNextStartedActivity().getComponent());
        assertEquals(app, shadowOf(launcher).getNextStartedActivity().getComponent());
        assertTrue(info.isDisabled());
        assertFalse(info.isUninstalled());
        // The default state is restored before the package is deleted, so the next tap sees only
        // the removal and not the disabled flag.
        launcher.getPackageManager().setComponentEnabledSetting(app, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        shadowOf(launcher.getPackageManager()).deletePackage("com.example.notes");
        // The third tap still launches, because the removal is found only after a launch; this is
        // the intent whose source bounds are checked.
        icon.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(app, started.getComponent());
        int[] location = new int[2];
        icon.getLocationOnScreen(location);
        // Source bounds match the icon's rectangle on screen: left is the icon's on-screen x, and
        // bottom is its on-screen top plus its height.
        assertEquals(location[0], started.getSourceBounds().left);
        assertEquals(location[1] + icon.getHeight(), started.getSourceBounds().bottom);
        // Lets the stored launch count be written before its row is queried.
        idle();
        try (Cursor c = launcher.getContentResolver().query(FavoritesContract.getItemContentUri(info.id),
                new String[] {"launchCount"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Three launches so far: two while disabled and one after deletion.
            assertEquals(3, c.getInt(0));
        }

        // The fourth tap starts nothing, because the removal was found after the third launch; it
        // shows a dialog whose positive button reads install.
        icon.performClick();
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(launcher.getString(R.string.install),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void swipeChangesScreenAndHomeReturnsToDefault() throws Exception {
        Launcher launcher = start();
        Workspace workspace = launcher.getWorkspace();
        swipeLeft(workspace);
        // Screens are counted from 0, so one swipe left lands on index 1.
        assertEquals(1, workspace.getCurrentScreenIndex());

        // Home pressed while the launcher shows: a pause followed at once by a new Home intent.
        controller.pause();
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        controller.resume();
        idle(1000);
        assertEquals(0, workspace.getCurrentScreenIndex());
        // ScrollX being 0 as well as the index shows that the scroll itself came back, not only
        // the index.
        assertEquals(0, workspace.getScrollX());
    }

    @Test
    public void longPressOnEmptyCellEntersAndLeavesEditing() throws Exception {
        Launcher launcher = start();
        Workspace workspace = launcher.getWorkspace();
        CellLayout layout = workspace.getCurrentCellLayout();
        // Seven eighths across and four fifths down picks a cell away from the search gadget's
        // row. For example, with a layout 720 px wide and 1000 px high, x is 630 and y is 800.
        float x = layout.getWidth() * 7 / 8f;
        float y = layout.getHeight() * 4 / 5f;
        longPress(workspace, x, y);
        // After the long press the state reads 8, and the delete zone and the widget thumbnail
        // view both show.
        assertEquals(8, launcher.getState());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.delete_zone).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.widget_thumbnail_view).getVisibility());
        // The placeholder screen follows the last one; its button adds a stored screen.
        int screens = workspace.getScreenCount();
        // In state 8 the workspace has one child more than it has screens; the extra child is the
        // placeholder.
        assertEquals(screens + 1, workspace.getChildCount());
        workspace.getChildAt(screens).findViewById(R.id.new_btn).performClick();
        assertEquals(screens + 1, workspace.getScreenCount());
        // countScreenRows reads the stored screens, so this shows the new screen was saved, not
        // only shown.
        assertEquals(screens + 1, countScreenRows(launcher));
        // The new, empty screen's delete button removes it again.
        CellScreen added = workspace.getCellScreenAt(screens);
        assertEquals(View.VISIBLE, added.findViewById(R.id.delete_btn).getVisibility());
        added.findViewById(R.id.delete_btn).performClick();
        assertEquals(screens, workspace.getScreenCount());
        assertEquals(screens, countScreenRows(launcher));

        // The editing screen is shrunk by 0.8096 about (width / 2, height / 3): press where the cell
        // shows (unshrunk, the search gadget's row would be there).
        float px = layout.getWidth() / 2f;
        float py = layout.getHeight() / 3f;
        // Each offset from the pivot is scaled by 0.8096. With a 720 x 1000 layout, x = 630
        // becomes 360 + 0.8096 × 270 ≈ 578.6, and y = 800 becomes 333.3 + 0.8096 × 466.7 ≈ 711.2.
        longPress(workspace, px + 0.8096f * (x - px), py + 0.8096f * (y - py));
        assertEquals(7, launcher.getState());
        // Leaving state 8 removes the placeholder again, so the child count equals the screen
        // count.
        assertEquals(screens, workspace.getChildCount());
        // Back leaves editing as well.
        shadowOf(launcher).clickMenuItem(2);
        assertEquals(8, launcher.getState());
        // Idles first, so the entering transition has ended before Back is pressed.
        idle(1000);
        launcher.onBackPressed();
        assertEquals(7, launcher.getState());
    }

    private static int countScreenRows(Context context) {
        // Counts every row of LauncherSettings.CONTENT_URI with no projection or selection; the
        // callers compare this count with the workspace's screen count.
        try (Cursor c = context.getContentResolver().query(LauncherSettings.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void menuItemsFollowTheState() throws Exception {
        Launcher launcher = start();
        // A bare MenuBuilder lets the test call onCreateOptionsMenu and onPrepareOptionsMenu
        // directly and look items up by their ids, 2 and 5.
        Menu menu = new MenuBuilder(launcher);
        assertTrue(launcher.onCreateOptionsMenu(menu));
        // Titles and visibility are set in onPrepareOptionsMenu, so it is called again after every
        // change of state before the items are read.
        launcher.onPrepareOptionsMenu(menu);
        assertEquals(launcher.getString(R.string.menu_edit), menu.findItem(2).getTitle().toString());
        assertEquals(launcher.getString(R.string.menu_workspace_preview), menu.findItem(5).getTitle().toString());

        shadowOf(launcher).clickMenuItem(5);
        assertTrue(((WorkspaceThumbnailView) launcher.findViewById(R.id.workspace_preview)).isShowing());
        launcher.onPrepareOptionsMenu(menu);
        // While the preview shows, item 2 is hidden and item 5 becomes the way back.
        assertFalse(menu.findItem(2).isVisible());
        assertEquals(launcher.getString(R.string.menu_back_desktop), menu.findItem(5).getTitle().toString());
        shadowOf(launcher).clickMenuItem(5);
        assertFalse(((WorkspaceThumbnailView) launcher.findViewById(R.id.workspace_preview)).isShowing());

        shadowOf(launcher).clickMenuItem(2);
        assertEquals(8, launcher.getState());
        launcher.onPrepareOptionsMenu(menu);
        assertEquals(launcher.getString(R.string.menu_add), menu.findItem(2).getTitle().toString());
        assertTrue(menu.findItem(2).isEnabled());
        assertEquals(launcher.getString(R.string.menu_back_desktop), menu.findItem(5).getTitle().toString());
        idle(1000);
        // Item 5 also leaves state 8; the 1000 ms idle before it lets the entry into that state
        // finish.
        shadowOf(launcher).clickMenuItem(5);
        assertEquals(7, launcher.getState());

        // Theme and Wallpaper open screens that the host resolves. Wallpaper waits for its result,
        // and no menu is offered meanwhile; an image picked there becomes the wallpaper.
        shadowOf(launcher.getApplication()).checkActivities(true);
        shadowOf(launcher).clickMenuItem(7);
        // The intent the launcher started is the one used to build the theme screen.
        Activity theme = Robolectric.buildActivity(ThemeManagerMainActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        theme.onBackPressed();
        assertTrue(theme.isFinishing());
        shadowOf(launcher).clickMenuItem(3);
        Intent wallpaper = shadowOf(launcher).getNextStartedActivity();
        // While the wallpaper result is pending, onCreateOptionsMenu returns false, so no menu is
        // shown.
        assertFalse(launcher.onCreateOptionsMenu(new MenuBuilder(launcher)));
        // The host has no image picker app.
        shadowOf(launcher.getApplication()).checkActivities(false);
        Activity settings = Robolectric.buildActivity(WallpaperSettings.class, wallpaper).setup().get();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals("image/*", pick.getType());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 × 6 PNG, so reading back a wallpaper width of 8 shows that this image was set.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/1");
        // Registers the PNG bytes under the URI the picker result carries, so opening that URI
        // reads them.
        shadowOf(launcher.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(settings.isFinishing());
        assertEquals(8, shadowOf(WallpaperManager.getInstance(launcher)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        // Passes WallpaperSettings' own result code back to the launcher, which ends the wait, so
        // the menu is offered again.
        shadowOf(launcher).receiveResult(wallpaper, shadowOf(settings).getResultCode(), null);
        assertTrue(launcher.onCreateOptionsMenu(new MenuBuilder(launcher)));

        // Without a wallpaper screen, a toast tells so and the menu stays offered.
        shadowOf(launcher.getApplication()).checkActivities(true);
        // With checkActivities on, disabling WallpaperSettings makes the start from item 3 fail,
        // and that failure shows the toast.
        launcher.getPackageManager().setComponentEnabledSetting(new ComponentName(launcher, WallpaperSettings.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        shadowOf(launcher).clickMenuItem(3);
        assertEquals(launcher.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.onCreateOptionsMenu(new MenuBuilder(launcher)));
    }

    @Test
    public void lockedDeviceKeepsTheNormalState() throws Exception {
        Launcher launcher = start();
        // While the keyguard is locked, item 2 leaves the state at 7; once unlocked, the same
        // click reaches 8.
        shadowOf(launcher.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        shadowOf(launcher).clickMenuItem(2);
        assertEquals(7, launcher.getState());
        shadowOf(launcher.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
        shadowOf(launcher).clickMenuItem(2);
        assertEquals(8, launcher.getState());
    }

    @Test
    public void typingOpensSearchWithTheText() throws Exception {
        Launcher launcher = start();
        // Reset because lastQuery is static and another test may have set it.
        RecordingSearchManager.lastQuery = null;
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H));
        // Each key opens a fresh search holding just that character, so the second key gives i
        // rather than hi.
        assertEquals("h", RecordingSearchManager.lastQuery);
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I));
        assertEquals("i", RecordingSearchManager.lastQuery);
    }

    /** Records the lifecycle events a gadget hears. */
    static class RecordingGadget extends FrameLayout implements GadgetView {
        /**
         * Event names in call order, compared as a single string through List.toString.
         */
        final ArrayList<String> events = new ArrayList<>();

        RecordingGadget(Context context, long screen) {
            super(context);
            // The two gadgets differ only in this screen id, and that is what makes their event
            // lists differ below.
            GadgetItem item = new GadgetItem(3);
            item.screen = screen;
            setTag(item);
        }

        public void onAdded() { events.add("added"); }
        public void onCreate() { events.add("create"); }
        public void onStart() { events.add("start"); }
        public void onResume() { events.add("resume"); }
        public void onPause() { events.add("pause"); }
        public void onStop() { events.add("stop"); }
        public void onDestroy() { events.add("destroy"); }
        public void onRemoved() { events.add("removed"); }
        public void onEnterEditing() { events.add("enter"); }
        public void onExitEditing() { events.add("exit"); }
        /**
         * Results are ignored, because none of these tests sends one.
         */
        public void onResult(Bundle bundle) { }
    }

    @Test
    public void gadgetsHearTheLifecycle() throws Exception {
        Launcher launcher = start();
        Workspace workspace = launcher.getWorkspace();
        RecordingGadget here = new RecordingGadget(launcher, workspace.getCurrentScreenId());
        RecordingGadget other = new RecordingGadget(launcher, workspace.getCellLayoutAt(1).getScreenId());
        // Added straight to launcher.gadgets after start, so no added or create event is recorded
        // and both lists begin at pause.
        launcher.gadgets.add(here);
        launcher.gadgets.add(other);
        // Both gadgets hear pause, stop and start, but only the one on the current screen hears
        // resume.
        controller.pause().stop().restart().resume();
        // Entering and leaving state 8 sends enter and exit to both gadgets.
        shadowOf(launcher).clickMenuItem(2);
        idle(1000);
        launcher.onBackPressed();
        idle(1000);

        // Swiped to screen 1, only its gadgets run: its two clocks draw on, the clock on screen 0 waits.
        swipeLeft(workspace);
        ArrayList<View> shown = clocks(workspace.getCellLayoutAt(1));
        ArrayList<View> left = clocks(workspace.getCellLayoutAt(0));
        assertEquals(2, shown.size());
        // A paused render thread ends the frame it was on, then waits.
        Thread.sleep(300);
        idle();
        shown.forEach(view -> shadowOf(view).clearWasInvalidated());
        shadowOf(left.get(0)).clearWasInvalidated();
        // The 1.5 s idle gives the clocks time to ask for a new frame; idleUntil then waits until
        // every shown clock has done so, while the clock on screen 0 must stay uninvalidated.
        idle(1500);
        LauncherTestSupport.idleUntil(() -> shown.stream().allMatch(view -> shadowOf(view).wasInvalidated()));
        assertFalse(shadowOf(left.get(0)).wasInvalidated());

        controller.pause().stop().destroy();
        // The sequence for here is: pause, stop, start and resume from the lifecycle round, enter
        // and exit from editing, pause from the swipe, then pause, stop and destroy again. It
        // hears pause twice in a row because the swipe had already paused it.
        assertEquals("[pause, stop, start, resume, enter, exit, pause, pause, stop, destroy]", here.events.toString());
        assertEquals("[pause, stop, start, enter, exit, pause, resume, pause, stop, destroy]", other.events.toString());
    }

    /** The render views of the clock gadgets on a screen. */
    private static ArrayList<View> clocks(CellLayout layout) {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ClockGadgetView) {
                // Child 0 of each ClockGadgetView is the view the clock draws into; its
                // invalidations are what the test watches.
                views.add(((ClockGadgetView) layout.getChildAt(i)).getChildAt(0));
            }
        }
        return views;
    }
}
