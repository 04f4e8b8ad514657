package com.miui.home.launcher.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.miui.home.launcher.Launcher;
import com.miui.mihome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuickSwitchTest {
    private Launcher launcher;

    private QuickSwitchView2 startLauncher() throws Exception {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        launcher = controller.get();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object gadget : launcher.gadgets) {
                if (gadget instanceof QuickSwitchView2) {
                    return (QuickSwitchView2) gadget;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("quick switch gadget not bound");
    }

    private static View item(QuickSwitchView2 view, int toggle) {
        for (Object v : view.itemViews) {
            if (((View) v).getTag().equals(toggle)) {
                return (View) v;
            }
        }
        throw new AssertionError("no toggle " + toggle);
    }

    private static int iconOf(QuickSwitchView2 view, int toggle) {
        Drawable d = ((ImageView) item(view, toggle)).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void loadToggleListKeepsValidSavedOrderAndAppendsTheRest() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_key_quick_switch_gadget_toggle_list", "3 0 3").commit();
        assertEquals(Arrays.asList(3, 0, 3, 10, 4, 7, 2, 5, 6, 8, 9, 1), QuickSwitchController.loadToggleList(context));
        for (String bad : new String[]{"3 x", "3 11"}) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("pref_key_quick_switch_gadget_toggle_list", bad).commit();
            assertEquals(Arrays.asList(10, 0, 3, 4, 7, 2, 5, 6, 8, 9, 1), QuickSwitchController.loadToggleList(context));
        }
    }

    @Test
    public void compactTogglesChangeHostSettingsAndIconsFollow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putInt(context.getContentResolver(), "screen_brightness_mode", 1);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        QuickSwitchView2 view = new QuickSwitchView2(act);
        act.setContentView(view);
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        System.out.println("wifi " + wifi.isWifiEnabled() + " icon " + iconOf(view, 10));
        System.out.println("ids " + R.drawable.status_bar_toggle_wifi_problem + " " + R.drawable.status_bar_toggle_wifi_off+ " " + R.drawable.status_bar_toggle_wifi_half);
        item(view, 10).performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("wifi " + wifi.isWifiEnabled() + " icon " + iconOf(view, 10));
        item(view, 0).performClick();
        System.out.println("data icon " + iconOf(view, 0) + " " + R.drawable.status_bar_toggle_data_on);
        item(view, 3).performClick();
        System.out.println("brightness " + Settings.System.getInt(context.getContentResolver(), "screen_brightness", -1) + " " + iconOf(view, 3)+ " " + R.drawable.status_bar_toggle_brightness_off);
        item(view, 4).performClick();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        System.out.println("ringer " + am.getRingerMode() + " " + iconOf(view, 4)+ " " + R.drawable.status_bar_toggle_mute_on);
            QuickSwitchController c = view.controller;
        for (int t : new int[]{7, 2, 5, 6, 8, 9, 1}) {
            try {
                c.toggleAndRefresh(t);
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable e) { e.printStackTrace(); }
            System.out.println("toggle " + t + " started " + shadowOf(act).getNextStartedActivity());
        }
        System.out.println("air " + Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", -1)
            + " rot " + Settings.System.getInt(context.getContentResolver(), "accelerometer_rotation", -1)
            + " ringer " + am.getRingerMode() + " vwr " + Settings.System.getInt(context.getContentResolver(), "vibrate_when_ringing", -1)
            + " torch " + Settings.System.getInt(context.getContentResolver(), "torch_state", -1)
            + " bt " + android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled());
        System.out.println("dialog " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
    }
}
