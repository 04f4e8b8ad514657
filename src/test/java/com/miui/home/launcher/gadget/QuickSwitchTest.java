/*
 * Drives the quick-switch gadget and the overlay that holds every toggle. startLauncher finds the
 * bound compact view, and item looks up a toggle's view by its Integer tag. icon reads back the
 * drawable resource that view shows, tap clicks and then idles, and expand opens the overlay and
 * lets it settle. The tests check that each toggle changes the shadowed system setting or service
 * and that its icon follows. They also check the saved toggle order in the default shared
 * preferences, closing by back key or home intent, the brightness cycle, and the removal of
 * settings observers once the launcher is destroyed.
 */
package com.miui.home.launcher.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherTestSupport;
import com.miui.home.lockdevice.LockDeviceAdminReceiver;
import com.miui.mihome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickSwitchTest {
    /**
     * JUnit makes a new instance for each test, so these fields are set up again for every test.
     */
    private final Context context = LauncherTestSupport.context();
    private final ContentResolver resolver = context.getContentResolver();
    private ActivityController<Launcher> controller;
    private Launcher launcher;

    private QuickSwitchView startLauncher() {
        controller = LauncherTestSupport.start();
        launcher = controller.get();
        for (Object gadget : launcher.gadgets) {
            if (gadget instanceof QuickSwitchView) {
                return (QuickSwitchView) gadget;
            }
        }
        throw new AssertionError("quick switch gadget not bound");
    }

    private static View item(QuickSwitchView view, int toggle) {
        for (Object v : view.itemViews) {
            // The tag is compared with equals against a boxed int, so toggle tags must be
            // Integers; an unknown toggle fails the test.
            if (((View) v).getTag().equals(toggle)) {
                return (View) v;
            }
        }
        throw new AssertionError("no toggle " + toggle);
    }

    /** The resource id of the icon a toggle's item shows (compact: image, detail: the title's top drawable). */
    private static int icon(QuickSwitchView view, int toggle) {
        View v = item(view, toggle);
        // A compact item is an ImageView. A detail item is a FrameLayout whose first child is a
        // TextView, and that TextView's icon is its top compound drawable, which is index 1 of
        // left, top, right, bottom.
        Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable()
                : ((TextView) ((FrameLayout) v).getChildAt(0)).getCompoundDrawables()[1];
        // Robolectric records the resource a drawable was loaded from, so a test can compare icons
        // as R.drawable ids.
        return shadowOf(d).getCreatedFromResId();
    }

    private void tap(QuickSwitchView view, int toggle) {
        item(view, toggle).performClick();
        LauncherTestSupport.idle();
    }

    private QuickSwitchOverlay expand(QuickSwitchView view) throws InterruptedException {
        // The last child of the first row is the control that opens the overlay.
        view.rows[0].getChildAt(view.rows[0].getChildCount() - 1).performClick();
        LauncherTestSupport.idle();
        // The overlay exists only after that click, and it must have been added to the window
        // manager before the test waits for its animation.
        QuickSwitchOverlay overlay = (QuickSwitchOverlay) view.overlayRef.get();
        assertTrue(windowViews().contains(overlay));
        settle(overlay);
        return overlay;
    }

    /** Draws the overlay frame by frame while (wall-clock) time passes, as the window would. */
    private static void settle(QuickSwitchOverlay overlay) throws InterruptedException {
        // Sixteen passes of 40 ms give about 640 ms of wall time, which is enough for the open or
        // close animation to finish. The overlay is drawn only while it is still attached to the
        // window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 16; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
            if (overlay.isAttachedToWindow()) {
                overlay.draw(canvas);
            }
        }
    }

    private List<View> windowViews() {
        // Robolectric's window manager shadow lists the views added to it, which shows whether the
        // overlay is open.
        return ((ShadowWindowManagerImpl) Shadow.extract(launcher.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private String startedComponent() {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Returns the short component name of the started intent. It returns the action when the
        // intent has no component, as with the device admin request, or null when nothing was
        // started.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().flattenToShortString();
    }

    @Test
    public void togglesChangeHostSettingsAndIconsFollow() throws InterruptedException {
        // Automatic brightness is set before the launcher starts, so the gadget reads it when it
        // binds.
        Settings.System.putInt(resolver, "screen_brightness_mode", 1);
        QuickSwitchView view = startLauncher();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        assertTrue(wifi.isWifiEnabled());
        // Toggle 10 is Wi-Fi. With Wi-Fi enabled and no broadcast received yet, it shows the
        // problem icon.
        assertEquals(R.drawable.status_bar_toggle_wifi_problem, icon(view, 10));
        tap(view, 10);
        // The half icon marks a change in progress until the state broadcast arrives.
        assertEquals(R.drawable.status_bar_toggle_wifi_half, icon(view, 10));
        LauncherTestSupport.idleUntil(() -> !wifi.isWifiEnabled());
        // the host announces the new state
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        LauncherTestSupport.idle();
        assertEquals(R.drawable.status_bar_toggle_wifi_off, icon(view, 10));

        tap(view, 0);
        assertTrue(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
        assertEquals(R.drawable.status_bar_toggle_data_on, icon(view, 0));
        // From automatic mode, one tap on toggle 3 turns automatic brightness off (mode 0).
        tap(view, 3);
        assertEquals(0, Settings.System.getInt(resolver, "screen_brightness_mode", -1));
        assertEquals(R.drawable.status_bar_toggle_brightness_off, icon(view, 3));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        tap(view, 4);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.drawable.status_bar_toggle_mute_on, icon(view, 4));

        // the other toggles are in the overlay
        QuickSwitchView detail = (QuickSwitchView) expand(view).getChildAt(0);
        // Toggle 4 left the ringer silent, so toggle 5 moves it on to vibrate.
        tap(detail, 5);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(R.drawable.status_bar_toggle_vibrate_on, icon(detail, 5));
        tap(detail, 7);
        assertEquals(1, Settings.System.getInt(resolver, "airplane_mode_on", 0));
        assertEquals(R.drawable.status_bar_toggle_flight_mode_on, icon(detail, 7));
        tap(detail, 2);
        assertEquals(1, Settings.System.getInt(resolver, "accelerometer_rotation", 0));
        assertEquals(R.drawable.status_bar_toggle_rotate_on, icon(detail, 2));
        tap(detail, 1);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(R.drawable.status_bar_toggle_bluetooth_on, icon(detail, 1));
        tap(detail, 9);
        assertEquals(1, Settings.System.getInt(resolver, "torch_state", 0));
        assertEquals(R.drawable.status_bar_toggle_torch_on, icon(detail, 9));
        tap(detail, 6);
        assertEquals("com.android.settings/.Settings$LocationSettingsActivity", startedComponent());

        // lock: asks for the device admin first, then locks through it
        tap(detail, 8);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, startedComponent());
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(context, LockDeviceAdminReceiver.class));
        tap(detail, 8);
        assertTrue(((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());

        // Once the launcher is gone, the gadget watches the settings no more.
        controller.pause().stop().destroy();
        // After destroy, none of these four settings URIs may still have a content observer.
        for (String name : new String[]{"accelerometer_rotation", "screen_brightness", "screen_brightness_mode", "torch_state"}) {
            assertTrue(name, shadowOf(resolver).getContentObservers(Settings.System.getUriFor(name)).isEmpty());
        }
    }

    @Test
    public void savedListOrdersTogglesAndOverlayShowsTitlesOpensSettingsAndCloses() throws InterruptedException {
        // The saved list "9 1" must put toggles 9 and 1 first in the compact row.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_key_quick_switch_gadget_toggle_list", "9 1").commit();
        QuickSwitchView view = startLauncher();
        assertEquals(9, view.rows[0].getChildAt(0).getTag());
        assertEquals(1, view.rows[0].getChildAt(1).getTag());

        QuickSwitchOverlay overlay = expand(view);
        // The compact view stays invisible while the overlay is open and becomes visible again
        // once it closes.
        assertEquals(View.INVISIBLE, view.getVisibility());
        QuickSwitchView detail = (QuickSwitchView) overlay.getChildAt(0);
        // The overlay's detail view holds all 11 toggles, whatever the saved list holds.
        assertEquals(11, detail.itemViews.size());
        assertEquals("Wi-Fi", ((TextView) ((FrameLayout) item(detail, 10)).getChildAt(0)).getText().toString());
        // A long click on a detail item opens that toggle's settings page and reports the event as
        // handled.
        assertTrue(item(detail, 10).performLongClick());
        assertEquals("com.android.settings/.Settings$WifiSettingsActivity", startedComponent());

        // Back is handled before the IME and returns true. The settle pass then runs the closing
        // animation until the overlay is removed from the window.
        assertTrue(overlay.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        settle(overlay);
        assertFalse(windowViews().contains(overlay));
        assertEquals(View.VISIBLE, view.getVisibility());

        overlay = expand(view);
        // A new home intent to the launcher also closes an open overlay.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        settle(overlay);
        assertFalse(windowViews().contains(overlay));
    }

    @Test
    public void brightnessCyclesAutoDimMediumFullAuto() {
        Settings.System.putInt(resolver, "screen_brightness_mode", 1);
        QuickSwitchView view = startLauncher();
        assertEquals(R.drawable.status_bar_toggle_brightness_auto, icon(view, 3));
        // Each row is the mode and brightness expected after one click: manual at 20, 102 and 255,
        // then back to automatic with 255 kept.
        int[][] steps = {{0, 20}, {0, 102}, {0, 255}, {1, 255}};
        int[] icons = {R.drawable.status_bar_toggle_brightness_off, R.drawable.status_bar_toggle_brightness_half,
                R.drawable.status_bar_toggle_brightness_on, R.drawable.status_bar_toggle_brightness_auto};
        for (int i = 0; i < steps.length; i++) {
            item(view, 3).performClick();
            assertEquals(steps[i][0], Settings.System.getInt(resolver, "screen_brightness_mode", -1));
            assertEquals(steps[i][1], Settings.System.getInt(resolver, "screen_brightness", -1));
            // The window brightness follows value / 255 for the manual steps (102 gives 0.4) and
            // is 0.6 on the return to automatic.
            assertEquals(i == 3 ? 0.6f : steps[i][1] / 255f, launcher.getWindow().getAttributes().screenBrightness, 0.001f);
            assertEquals(icons[i], icon(view, 3));
            // then the window follows the system setting again
            LauncherTestSupport.idle();
            // After idling, the window override is reset to -1, so the system setting applies
            // again.
            assertEquals(-1f, launcher.getWindow().getAttributes().screenBrightness, 0.001f);
        }
    }

    @Test
    public void loadToggleListKeepsValidSavedOrderAndAppendsTheRest() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_key_quick_switch_gadget_toggle_list", "3 0 3").commit();
        // A valid list is kept as saved, including the repeated 3. The toggles it lacks are then
        // appended in the default order, which gives 10, 4, 7, 2, 5, 6, 8, 9, 1 after 3, 0, 3.
        assertEquals(Arrays.asList(3, 0, 3, 10, 4, 7, 2, 5, 6, 8, 9, 1), QuickSwitchController.loadToggleList(context));
        for (String bad : new String[]{"3 x", "3 11"}) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("pref_key_quick_switch_gadget_toggle_list", bad).commit();
            // A list with a non-number ("x") or an out-of-range toggle (11) is dropped as a whole,
            // and the default order 10, 0, 3, 4, 7, 2, 5, 6, 8, 9, 1 is used.
            assertEquals(Arrays.asList(10, 0, 3, 4, 7, 2, 5, 6, 8, 9, 1), QuickSwitchController.loadToggleList(context));
        }
    }
}
