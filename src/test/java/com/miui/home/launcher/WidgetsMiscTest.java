/*
 * Checks actions that go through dialogs, pickers and widgets. These are the widget strip shown in
 * edit mode (gadgets and installed widget providers placed by tap or drag), what happens when the
 * screen has no room, the Add menu's shortcut picker, the icon-shadow setting, and a dialog shown
 * at most once a day. Widget ids are chosen ahead through the shadow AppWidgetHost, so assertions
 * can look up a known id; stored state is checked by counting provider rows. Results from pickers
 * and other activities are fed back with receiveResult, in the same order the launcher started
 * them.
 */
package com.miui.home.launcher;

import static com.miui.home.launcher.LauncherTestSupport.context;
import static com.miui.home.launcher.LauncherTestSupport.idle;
import static com.miui.home.launcher.LauncherTestSupport.installApp;
import static com.miui.home.launcher.LauncherTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetItem;
import com.miui.mihome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetHost;

import java.util.ArrayList;
import java.util.List;

/** The widget strip, menu Add, the launcher settings and the daily conflict check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetsMiscTest {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private static final ComponentName PROVIDER = new ComponentName("com.test.widget", "com.test.widget.Provider");

    /**
     * Registers one provider with the shadow AppWidgetManager and returns its info, so a test can
     * change fields such as minWidth before the launcher reads them at start.
     */
    private static AppWidgetProviderInfo installWidgetProvider() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = PROVIDER;
        info.minWidth = 100;
        info.minHeight = 100;
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = PROVIDER.getPackageName();
        info.providerInfo.name = PROVIDER.getClassName();
        info.providerInfo.nonLocalizedLabel = "Test widget";
        info.providerInfo.applicationInfo = new ApplicationInfo();
        info.providerInfo.applicationInfo.packageName = PROVIDER.getPackageName();
        shadowOf(AppWidgetManager.getInstance(context())).addInstalledProvider(info);
        return info;
    }

    /** The host's widget ids the launcher released. */
    @Implements(AppWidgetHost.class)
    public static class ReleasingHost extends ShadowAppWidgetHost {
        /**
         * Static, because the shadow instance is created by Robolectric and cannot be reached from
         * the test; it has to be cleared at the start of each test that reads it.
         */
        static final List<Integer> released = new ArrayList<>();

        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            released.add(appWidgetId);
        }
    }

    /**
     * Returns the number of matching rows, and closes the cursor right after reading the count.
     */
    private static int countRows(String where, String... args) {
        try (Cursor c = context().getContentResolver().query(LauncherProvider.CONTENT_URI, null, where, args, null)) {
            return c.getCount();
        }
    }

    /**
     * Puts the entries of every page into one list, in page order.
     */
    private static List<View> stripEntries(WidgetThumbnailView strip) {
        List<View> entries = new ArrayList<>();
        for (int i = 0; i < strip.getPageCount(); i++) {
            ViewGroup page = (ViewGroup) strip.getPage(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                entries.add(page.getChildAt(j));
            }
        }
        return entries;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void widgetStripPlacesGadgetAndWidget() {
        installWidgetProvider();
        ActivityController<Launcher> controller = start();
        Launcher launcher = controller.get();
        // The next allocated id will be 42, so the bound widget can be looked up by that id.
        shadowOf(launcher.getAppWidgetHost()).setAppWidgetIdToAllocate(42);
        shadowOf(launcher).clickMenuItem(2);
        idle();
        WidgetThumbnailView strip = launcher.findViewById(R.id.widget_thumbnail_view);
        assertTrue(strip.isShown());
        List<View> entries = stripEntries(strip);
        // One entry per gadget id plus one for the single installed provider.
        assertEquals(GadgetFactory.getGadgetIds().length + 1, entries.size());
        View clock = null;
        View widget = null;
        for (View entry : entries) {
            if (entry.getTag() instanceof GadgetItem && ((GadgetItem) entry.getTag()).getGadgetId() == 4) {
                clock = entry;
            } else if (entry.getTag() instanceof PendingWidgetInfo) {
                widget = entry;
            }
        }

        // Tapping the 2x1 clock places it on the current screen.
        int gadgets = launcher.gadgets.size();
        // The clock's rows are counted before the tap, so the check below does not depend on how
        // many the default workspace already holds.
        int rows = countRows("itemType=5 AND appWidgetId=4");
        clock.performClick();
        idle();
        assertEquals(gadgets + 1, launcher.gadgets.size());
        assertEquals(rows + 1, countRows("itemType=5 AND appWidgetId=4"));

        // Dragging the widget onto the screen binds and places it.
        assertTrue(widget.performLongClick());
        DragLayer layer = launcher.getDragLayer();
        // Screen coordinates in pixels: x 360 is the middle of the 720-pixel width, on the current
        // screen.
        touch(layer, MotionEvent.ACTION_MOVE, 360, 700);
        touch(layer, MotionEvent.ACTION_UP, 360, 700);
        idle();
        assertEquals(PROVIDER, AppWidgetManager.getInstance(launcher).getAppWidgetInfo(42).provider);
        assertEquals(1, countRows("itemType=4 AND appWidgetId=42"));
        CellLayout layout = launcher.workspace.getCurrentCellLayout();
        // The dropped widget's view is expected to be the last child added to the current screen.
        View hostView = layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(hostView instanceof LauncherAppWidgetHostView);
        assertEquals(42, ((LauncherAppWidgetInfo) hostView.getTag()).appWidgetId);

        // Both come back after a restart, the widget bound from its row.
        controller.pause().stop().destroy();
        // A new activity after destroy() has to load everything from the provider again, so both
        // the gadget and the widget must come back from their stored rows.
        Launcher restarted = start().get();
        assertEquals(gadgets + 1, restarted.gadgets.size());
        assertTrue(hasWidget(restarted.workspace, 42));
    }

    @Test
    @Config(shadows = ReleasingHost.class)
    public void fullScreenRefusesWidgetWithErrorAndReleasesId() {
        ReleasingHost.released.clear();
        // Changing minWidth after registration works because the same info object is what the
        // shadow manager holds.
        installWidgetProvider().minWidth = 10000; // four cells wide
        Launcher launcher = start().get();
        shadowOf(launcher.getAppWidgetHost()).setAppWidgetIdToAllocate(43);
        shadowOf(launcher).clickMenuItem(2);
        idle();
        View clock = null;
        View widget = null;
        for (View entry : stripEntries(launcher.findViewById(R.id.widget_thumbnail_view))) {
            if (entry.getTag() instanceof GadgetItem && ((GadgetItem) entry.getTag()).getGadgetId() == 4) {
                clock = entry;
            } else if (entry.getTag() instanceof PendingWidgetInfo) {
                widget = entry;
            }
        }
        ErrorBar error = launcher.findViewById(R.id.error);
        // At most 16 taps, stopping once the error bar appears, so the loop cannot run forever if
        // room never runs out.
        for (int i = 0; i < 16 && error.getVisibility() != View.VISIBLE; i++) {
            clock.performClick(); // 2x1 clocks until no such area is left
            idle();
        }
        assertEquals(launcher.getString(R.string.out_of_space), error.getText().toString());
        widget.performClick();
        idle();
        assertEquals(launcher.getString(R.string.failed_to_drop_widget_nospace), error.getText().toString());
        // Nothing may be bound to 43: a tap on the strip is refused before any id is bound.
        assertNull(AppWidgetManager.getInstance(launcher).getAppWidgetInfo(43));

        // Through the widget picker the id is allocated first: refused, it is released.
        AlertDialog dialog = (AlertDialog) launcher.onCreateDialog(1, null);
        // The dialog is built and shown by hand; a picker choice then starts an activity for
        // result, here with request code 15.
        dialog.show();
        shadowOf(dialog).clickOnItem(1);
        IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(15, pick.requestCode);
        // Binds 43 in the shadow manager, as the host's widget picker would before returning, so
        // the result the launcher gets carries a bound id.
        shadowOf(AppWidgetManager.getInstance(launcher)).bindAppWidgetId(43, PROVIDER);
        // Hidden first, so the visibility check below reflects only this attempt.
        error.setVisibility(View.GONE);
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, pick.intent);
        idle();
        assertEquals(View.VISIBLE, error.getVisibility());
        // The refused widget's id is handed back to the host exactly once, and no widget row is
        // left.
        assertEquals(List.of(43), ReleasingHost.released);
        assertEquals(0, countRows("itemType=4"));
    }

    /**
     * Searches the view tree depth first and stops at the first widget host view, returning
     * whether its id matches; it does not look inside host views.
     */
    private static boolean hasWidget(View view, int appWidgetId) {
        if (view instanceof LauncherAppWidgetHostView) {
            return ((LauncherAppWidgetInfo) view.getTag()).appWidgetId == appWidgetId;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasWidget(((ViewGroup) view).getChildAt(i), appWidgetId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void menuAddPlacesShortcutFromPicker() {
        Launcher launcher = start().get();
        shadowOf(launcher).clickMenuItem(2); // Edit
        shadowOf(launcher).clickMenuItem(2); // Add
        // Robolectric's showDialog asks the one-argument onCreateDialog; dialog 1 is built by the other.
        assertEquals(Integer.valueOf(1), shadowOf(launcher).getLastShownDialogId());
        AlertDialog dialog = (AlertDialog) launcher.onCreateDialog(1, null);
        dialog.show();
        shadowOf(dialog).clickOnItem(0);
        IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        // Request code 7 leads to an activity picker; the component chosen there is sent on with
        // ACTION_CREATE_SHORTCUT under request code 1.
        assertEquals(7, pick.requestCode);
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());

        Intent chosen = new Intent(Intent.ACTION_CREATE_SHORTCUT)
                .setComponent(new ComponentName("com.test.app", "com.test.app.MakeShortcut"));
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
        IntentForResult create = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(1, create.requestCode);
        // This is the result a shortcut-making app returns: the intent to launch and a name.
        // Together they give one type-1 row titled Example and an icon on the current screen.
        Intent shortcut = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example");
        shadowOf(launcher).receiveResult(create.intent, Activity.RESULT_OK, shortcut);
        idle();
        assertEquals(1, countRows("title=? AND itemType=1", "Example"));
        CellLayout layout = launcher.workspace.getCurrentCellLayout();
        boolean shown = false;
        for (int i = 0; i < layout.getChildCount(); i++) {
            Object tag = layout.getChildAt(i).getTag();
            // |= keeps the flag true once any child matches.
            shown |= tag instanceof ShortcutInfo && "Example".equals(String.valueOf(((ShortcutInfo) tag).title));
        }
        assertTrue(shown);
    }

    /** Draws every icon on the screens as the home screen does and counts the shown shadows. */
    private static int drawnShadows(View view) {
        if (view instanceof ShortcutIcon) {
            // Bitmap sizes must be positive, so a view not yet laid out still gets a 1x1 bitmap to
            // draw into. The shadow layer's visibility is read only after the draw.
            view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888)));
            return view.findViewById(R.id.icon_shadow_layer).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        int count = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += drawnShadows(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    @Test
    public void iconShadowSettingRemovesShadows() {
        installApp("com.test.app", "Test app");
        ActivityController<Launcher> controller = start();
        Launcher launcher = controller.get();
        // Installing an app first makes sure at least one shortcut icon is shown before the
        // setting changes.
        assertTrue(drawnShadows(launcher.getDragLayer()) > 0);

        Menu menu = new RoboMenu(launcher);
        // The menu is built and prepared on a RoboMenu, so item 0 can be clicked; it starts
        // LauncherPreferenceActivity.
        launcher.onCreateOptionsMenu(menu);
        launcher.onPrepareOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(0)).click();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LauncherPreferenceActivity.class.getName(), next.getComponent().getClassName());
        // The launcher is paused and stopped as when the settings activity comes in front, so the
        // later restart goes through the normal resume path.
        controller.pause().stop();
        LauncherPreferenceActivity settings = Robolectric.buildActivity(LauncherPreferenceActivity.class, next)
                .setup().get();
        // Clicking the first preference turns the shadow setting off in the default shared
        // preferences.
        shadowOf(settings.getListView()).performItemClick(0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(launcher).getBoolean("pref_key_icon_shadow", true));
        settings.finish();

        // The same activity instance is restarted, so it has to pick up the changed preference
        // when it comes back rather than at creation.
        controller.restart().start().resume();
        idle();
        assertEquals(0, drawnShadows(launcher.getDragLayer()));
    }

    @Test
    public void conflictingHomeAppDialogOncePerDay() {
        installApp("com.miui.home", "Old home");
        // The host's clock starts on the epoch's day; move it to a later day.
        SystemClock.setCurrentTimeMillis(3 * DAY);
        ActivityController<Launcher> controller = start();
        // The dialog appears during start() because the app installed above is present.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // It cannot be cancelled, so only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent uninstall = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.miui.home", uninstall.getDataString());

        // Resetting clears the latest dialog, so a null below means no dialog was shown again.
        ShadowAlertDialog.reset();
        // Same day: a resume does not ask again.
        controller.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The next day it asks again.
        SystemClock.setCurrentTimeMillis(4 * DAY);
        // One day later in the host's clock, the next resume asks again.
        controller.pause().resume();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
