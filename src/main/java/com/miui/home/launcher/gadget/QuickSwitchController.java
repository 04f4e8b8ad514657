/*
 * Drives a quick-switch panel of eleven toggles, numbered 0 to 10, that flip device settings such
 * as mobile data, Bluetooth, rotation, brightness, airplane mode, torch and Wi-Fi. onToggleClick
 * dispatches each toggle's action, and most toggles also have a refresh method that reads the live
 * system state. That method stores the matching icon in the static toggleIconIds table and tells
 * the weakly held listeners through notifyToggleChanged. The constructor registers a broadcast
 * receiver and six settings observers and refreshes every toggle; callers then add listeners and
 * call toggleAndRefresh on a tap, and onDestroy undoes the registrations. Several paths cast the
 * context to Activity.
 */
package com.miui.home.launcher.gadget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.provider.Settings.System;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.miui.home.lockdevice.LockDeviceHelper;
import com.miui.mihome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class QuickSwitchController {
    // All three tables are indexed by toggle id (0..10)
    private static int[] toggleTitleIds = new int[11];
    /**
     * A zero entry means the toggle has no action: lock (8) and torch (9) are never filled. Each
     * nonzero entry names a string resource that holds a flattened component name, which
     * launchToggleAction starts.
     */
    private static int[] toggleActionNames = new int[11];
    /**
     * Holds the static block's default icons until a refresh overwrites the entry with the icon
     * for the current state. Because the table is static, the latest refresh from any controller
     * wins for all of them.
     */
    private static int[] toggleIconIds = new int[11];
    private boolean airplaneOn;
    private boolean bluetoothEnabled;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Set when an enable request is sent, so refreshBluetooth shows the half icon while the
     * adapter is not yet enabled; it is cleared on disable or once the adapter reports enabled.
     */
    private boolean bluetoothHalf;
    private boolean brightnessManual = false;
    final Context mContext;
    /**
     * Bound to the looper of the thread that builds the controller, and handed to every settings
     * observer below.
     */
    private final Handler mHandler = new Handler();
    private final ContentObserver mobileDataObserver = new MobileDataObserver(this, mHandler);
    /**
     * Reused by showToast so that a new message replaces the text of the existing toast instead of
     * queuing another one.
     */
    private Toast mToast = null;
    private final ContentResolver mResolver;
    private boolean mobileDataOn;
    /**
     * Holds WeakReference entries to QuickSwitchListener objects; notifyToggleChanged drops the
     * entries whose referent has been cleared.
     */
    private List listeners = new ArrayList();
    private boolean rotationOn;
    private final Resources resources;
    private final miui.c.a_2 settingsHelper;
    private boolean gpsOn;
    private final ContentObserver torchObserver = new TorchObserver(this, mHandler);
    private final ContentObserver locationObserver = new LocationObserver(this, mHandler);
    private final ContentObserver rotationObserver = new RotationObserver(this, mHandler);
    private final ContentObserver brightnessObserver = new BrightnessObserver(this, mHandler);
    private final ContentObserver brightnessModeObserver = new BrightnessModeObserver(this, mHandler);
    private BroadcastReceiver toggleReceiver = new ToggleStateReceiver(this);
    private boolean torchOn;

    /**
     * refreshWifi casts this to WifiToggle to read wifiConnecting, so it has to stay a WifiToggle.
     */
    final ToggleBase wifiState = new WifiToggle();

    static {
        toggleTitleIds[10] = R.string.status_bar_toggle_wifi;
        toggleTitleIds[0] = R.string.status_bar_toggle_data;
        toggleTitleIds[3] = R.string.status_bar_toggle_brightness;
        toggleTitleIds[4] = R.string.status_bar_toggle_mute;
        toggleTitleIds[7] = R.string.status_bar_toggle_flight_mode;
        toggleTitleIds[2] = R.string.status_bar_toggle_rotate;
        toggleTitleIds[5] = R.string.status_bar_toggle_vibrate;
        toggleTitleIds[6] = R.string.status_bar_toggle_gps;
        toggleTitleIds[8] = R.string.status_bar_toggle_lock;
        toggleTitleIds[9] = R.string.status_bar_toggle_torch;
        toggleTitleIds[1] = R.string.status_bar_toggle_bluetooth;

        toggleActionNames[10] = R.string.status_bar_toggle_wifi_action;
        toggleActionNames[0] = R.string.status_bar_toggle_data_action;
        toggleActionNames[3] = R.string.status_bar_toggle_brightness_action;
        toggleActionNames[4] = R.string.status_bar_toggle_mute_action;
        toggleActionNames[7] = R.string.status_bar_toggle_flight_mode_action;
        toggleActionNames[2] = R.string.status_bar_toggle_rotate_action;
        toggleActionNames[5] = R.string.status_bar_toggle_vibrate_action;
        toggleActionNames[6] = R.string.status_bar_toggle_gps_action;
        toggleActionNames[1] = R.string.status_bar_toggle_bluetooth_action;

        toggleIconIds[10] = R.drawable.status_bar_toggle_wifi_on;
        toggleIconIds[0] = R.drawable.status_bar_toggle_data_on;
        toggleIconIds[3] = R.drawable.status_bar_toggle_brightness_on;
        toggleIconIds[4] = R.drawable.status_bar_toggle_mute_on;
        toggleIconIds[7] = R.drawable.status_bar_toggle_flight_mode_on;
        toggleIconIds[2] = R.drawable.status_bar_toggle_rotate_on;
        toggleIconIds[5] = R.drawable.status_bar_toggle_vibrate_on;
        toggleIconIds[6] = R.drawable.status_bar_toggle_gps_on;
        toggleIconIds[8] = R.drawable.status_bar_toggle_lock;
        toggleIconIds[9] = R.drawable.status_bar_toggle_torch_on;
        toggleIconIds[1] = R.drawable.status_bar_toggle_bluetooth_on;
    }

    /**
     * Registers for ringer, vibrate, Bluetooth, Wi-Fi and airplane broadcasts and for six settings
     * URIs; only screen_brightness also watches descendant URIs. refreshAllToggles runs last,
     * after settingsHelper is set, and since no listener exists yet it only fills toggleIconIds.
     */
    public QuickSwitchController(Context context) {
        mContext = context;
        mResolver = mContext.getContentResolver();
        resources = mContext.getResources();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.RINGER_MODE_CHANGED");
        intentFilter.addAction("android.media.VIBRATE_SETTING_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.intent.action.AIRPLANE_MODE");
        mContext.registerReceiver(toggleReceiver, intentFilter);
        mResolver.registerContentObserver(Secure.getUriFor("mobile_data"), false, mobileDataObserver);
        mResolver.registerContentObserver(Secure.getUriFor("location_providers_allowed"), false, locationObserver);
        mResolver.registerContentObserver(System.getUriFor("accelerometer_rotation"), false, rotationObserver);
        mResolver.registerContentObserver(System.getUriFor("screen_brightness"), true, brightnessObserver);
        mResolver.registerContentObserver(System.getUriFor("screen_brightness_mode"), false, brightnessModeObserver);
        mResolver.registerContentObserver(System.getUriFor("torch_state"), false, torchObserver);

        settingsHelper = new miui.c.a_2(mContext);
        refreshAllToggles();
    }

    /**
     * Reads a space-separated list of toggle ids from preferences and keeps each id with a nonzero
     * title in saved order, duplicates included. Any bad token clears the list and stops the loop,
     * so the default order is used. Examples are the empty token from a double space, or a value
     * such as 11 or -1 whose title lookup indexes outside the table. ensureAllToggles then appends
     * each missing id, so "3 10" becomes 3, 10, 0, 4, 7, 2, 5, 6, 8, 9, 1.
     */
    public static ArrayList loadToggleList(Context context) {
        ArrayList toggleList = new ArrayList();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String listStr = sharedPrefs.getString("pref_key_quick_switch_gadget_toggle_list", "");
        if (!TextUtils.isEmpty(listStr)) {
            String[] splits = listStr.split(" ");
            int i = 0;
            while (i < splits.length) {
                try {
                    int toggle = Integer.valueOf(splits[i]);
                    if (getToggleTitleId(toggle) != 0) {
                        toggleList.add(toggle);
                    }
                    i++;
                } catch (Exception e) {
                    toggleList.clear();
                    break;
                }
            }
        }
        ensureAllToggles(context, toggleList);
        return toggleList;
    }

    /**
     * Appends only ids not yet present, so every id from 0 to 10 ends up in the list, once unless
     * the saved string repeated it.
     */
    private static void ensureAllToggles(Context context, ArrayList featureList) {
        addToggleIfMissing(featureList, 10);
        addToggleIfMissing(featureList, 0);
        addToggleIfMissing(featureList, 3);
        addToggleIfMissing(featureList, 4);
        addToggleIfMissing(featureList, 7);
        addToggleIfMissing(featureList, 2);
        addToggleIfMissing(featureList, 5);
        addToggleIfMissing(featureList, 6);
        addToggleIfMissing(featureList, 8);
        addToggleIfMissing(featureList, 9);
        addToggleIfMissing(featureList, 1);
    }

    private static void addToggleIfMissing(ArrayList features, int feature) {
        if (!features.contains(feature)) {
            features.add(feature);
        }
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for ids outside 0 to 10; loadToggleList catches that
     * along with parse errors.
     */
    public static int getToggleTitleId(int toggle) {
        return toggleTitleIds[toggle];
    }

    private static int getToggleIconId(int toggle) {
        return toggleIconIds[toggle];
    }

    /**
     * Toggle 6 opens the GPS settings activity instead of switching anything, toggle 10 hands off
     * to the Wi-Fi toggle object, and unknown ids do nothing.
     */
    private void onToggleClick(int toggle) {
        switch (toggle) {
            case 0:
                toggleMobileData();
                return;
            case 1:
                toggleBluetooth();
                return;
            case 2:
                toggleRotation();
                return;
            case 3:
                toggleBrightness();
                return;
            case 4:
                toggleMute();
                return;
            case 5:
                toggleVibrate();
                return;
            case 6:
                launchGpsAction();
                return;
            case 7:
                toggleAirplane();
                return;
            case 8:
                toggleLock();
                return;
            case 9:
                toggleTorch();
                return;
            case 10:
                wifiState.toggleState(mContext);
            default:
                return;
        }
    }

    /**
     * Fetches the default adapter once and caches it. getDefaultAdapter returns null on hardware
     * without Bluetooth, and then each call retries the lookup and returns false.
     */
    private boolean ensureBluetoothAdapter() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bluetoothAdapter != null) {
            return true;
        }
        return false;
    }

    /**
     * Toggle 8 has no case, so the lock icon stays at its static default.
     */
    private void refreshToggle(int toggle) {
        switch (toggle) {
            case 0:
                refreshMobileData();
                return;
            case 1:
                refreshBluetooth();
                return;
            case 2:
                refreshRotation();
                return;
            case 3:
                refreshBrightness();
                return;
            case 4:
                refreshMute();
                return;
            case 5:
                refreshVibrate();
                return;
            case 6:
                refreshGps();
                return;
            case 7:
                refreshAirplane();
                return;
            case 9:
                refreshTorch();
                return;
            case 10:
                refreshWifi();
            default:
                return;
        }
    }

    public static Drawable getToggleDrawable(Context context, int item) {
        return context.getResources().getDrawable(getToggleIconId(item));
    }

    private void showToast(CharSequence text) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    private void launchGpsAction() {
        launchToggleAction(6);
    }

    /**
     * Only the gps provider counts, so network location alone still shows the off icon.
     */
    final void refreshGps() {
        gpsOn = Secure.isLocationProviderEnabled(mResolver, "gps");
        notifyToggleChanged(6, gpsOn ? R.drawable.status_bar_toggle_gps_on : R.drawable.status_bar_toggle_gps_off);
    }

    /**
     * Flips the cached value rather than rereading the setting, so it relies on refreshAirplane
     * having run. The broadcast carries the new state, and FLAG_RECEIVER_REPLACE_PENDING lets a
     * newer broadcast replace an earlier one not yet delivered.
     */
    private void toggleAirplane() {
        airplaneOn = !airplaneOn;
        System.putInt(mResolver, "airplane_mode_on", airplaneOn ? 1 : 0);
        Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        intent.putExtra("state", airplaneOn);
        mContext.sendBroadcast(intent);
    }

    final void refreshAirplane() {
        airplaneOn = System.getInt(mResolver, "airplane_mode_on", 0) != 0;
        notifyToggleChanged(7, airplaneOn ? R.drawable.status_bar_toggle_flight_mode_on : R.drawable.status_bar_toggle_flight_mode_off);
    }

    final void refreshTorch() {
        // Only the value 1 counts as on; a missing setting reads as 0.
        if (System.getInt(mContext.getContentResolver(), "torch_state", 0) == 1) {
            torchOn = true;
        } else {
            torchOn = false;
        }
        notifyToggleChanged(9, torchOn ? R.drawable.status_bar_toggle_torch_on : R.drawable.status_bar_toggle_torch_off);
    }

    /**
     * Only asks for the torch to switch; refreshTorch reads the outcome from the torch_state
     * setting.
     */
    private void toggleTorch() {
        Intent intent = new Intent("miui.intent.action.TOGGLE_TORCH");
        intent.putExtra("miui.intent.extra.IS_TOGGLE", true);
        mContext.sendBroadcast(intent);
    }

    /**
     * Walks ids 10 down to 0, with the length of toggleTitleIds bounding the range.
     */
    private void refreshAllToggles() {
        int i = toggleTitleIds.length - 1;
        while (i >= 0) {
            refreshToggle(i);
            i--;
        }
    }

    /**
     * Locks at once when device admin is already granted; otherwise it asks for admin with request
     * code 0, which needs the context to be an Activity. Any exception from that request,
     * including the ClassCastException for a non-Activity context, shows a not-supported dialog
     * instead.
     */
    private void toggleLock() {
        if (LockDeviceHelper.isDeviceAdminActive(mContext)) {
            LockDeviceHelper.lockNow(mContext);
            return;
        }
        try {
            LockDeviceHelper.requestDeviceAdmin((Activity) mContext, mContext.getString(R.string.lock_device_admin_explanation), 0);
        } catch (Exception e) {
            new Builder(mContext).setTitle(R.string.one_key_locker_title).setMessage(R.string.one_key_locker_not_support_tip).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * Decides by the cached bluetoothEnabled, not by the adapter's current state; without an
     * adapter nothing happens.
     */
    private void toggleBluetooth() {
        if (ensureBluetoothAdapter()) {
            if (bluetoothEnabled) {
                bluetoothAdapter.disable();
                bluetoothHalf = false;
                return;
            }
            bluetoothAdapter.enable();
            bluetoothHalf = true;
        }
    }

    /**
     * Auto mode takes precedence, then the brightnessManual flag; otherwise the level picks the
     * icon. For example, 20 gives the off icon, 102 the half icon and 255 the on icon, and
     * getScreenBrightness never reports below 20.
     */
    final void refreshBrightness() {
        int resId;
        if (isAutoBrightness()) {
            resId = R.drawable.status_bar_toggle_brightness_auto;
        } else if (brightnessManual) {
            resId = R.drawable.status_bar_toggle_brightness_manual;
        } else {
            int brightness = getScreenBrightness();
            resId = brightness <= 20 ? R.drawable.status_bar_toggle_brightness_off : brightness < 255 ? R.drawable.status_bar_toggle_brightness_half : R.drawable.status_bar_toggle_brightness_on;
        }
        notifyToggleChanged(3, resId);
    }

    // Cycles auto -> dim -> medium -> full -> auto
    private void toggleBrightness() {
        // The default is manual mode. Automatic mode is handled first, so "next = mode" also
        // yields manual.
        int next = System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        // Traced from manual mode, 20 becomes 102, any level from 21 to 254 becomes 255, and 255
        // switches to automatic; from automatic, the level is set to 20 in manual mode. With
        // brightnessManual set, manual mode goes to automatic, and automatic goes back to manual
        // at the current level.
        int brightness = getScreenBrightness();
        int mode = System.getInt(mResolver, "screen_brightness_mode", 0);
        if (!brightnessManual) {
            if (mode == System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                brightness = 20;
            } else if (brightness <= 20) {
                brightness = 102;
                next = mode;
            } else if (brightness < 255) {
                next = mode;
                brightness = 255;
            } else {
                next = System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            }
        } else if (mode != System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            next = System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        }
        applyBrightness(next, brightness);
    }

    /**
     * Requests the opposite of the cached mobileDataOn, so it depends on refreshMobileData having
     * run.
     */
    private void toggleMobileData() {
        ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(!mobileDataOn);
    }

    final void refreshMobileData() {
        mobileDataOn = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
        notifyToggleChanged(0, mobileDataOn ? R.drawable.status_bar_toggle_data_on : R.drawable.status_bar_toggle_data_off);
    }

    private void toggleRotation() {
        // Writes the inverse of the cached rotationOn as 0 or 1.
        System.putInt(mResolver, "accelerometer_rotation", rotationOn ? 0 : 1);
    }

    final void refreshRotation() {
        rotationOn = System.getInt(mResolver, "accelerometer_rotation", 0) != 0;
        if (rotationOn) {
            notifyToggleChanged(2, R.drawable.status_bar_toggle_rotate_on);
            return;
        }
        // With auto-rotate off, user_rotation values 0 and 2 pick the plain off icon and any other
        // value the landscape variant; a missing setting reads as 0.
        int userRotation = System.getInt(mResolver, "user_rotation", 0);
        notifyToggleChanged(2, (userRotation == 0 || 2 == userRotation) ? R.drawable.status_bar_toggle_rotate_off : R.drawable.status_bar_toggle_rotate_off_land);
    }

    /**
     * After the helper call, adjusting the ring stream by ADJUST_SAME leaves its level unchanged
     * but, with FLAG_SHOW_UI and FLAG_PLAY_SOUND, shows the volume panel and plays a sound.
     */
    private void toggleMute() {
        miui.a.a_2.d(mContext);
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Reads the ringer, notification and MMS vibrate flags into isVibrateOn, index-aligned with
     * keys and names. The first two branches make the same helper call, and the third makes it and
     * then shows a toast. When none of the three flags is on, a dialog offers to open the vibrate
     * settings instead.
     */
    private void toggleVibrate() {
        int i = 0;
        String[] keys = new String[]{"vibrate_ringer", "vibrate_notification", "vibrate_mms"};
        int[] names = new int[]{R.string.incoming_call_vibrate_hint, R.string.notification_vibrate_hint, R.string.mms_vibrate_hint};
        boolean[] isVibrateOn = new boolean[3];
        for (int k = 0; k < keys.length; k++) {
            isVibrateOn[k] = miui.e.b.r(mContext, keys[k]);
        }
        if (miui.a.a_2.c(mContext)) {
            miui.a.a_2.b(mContext);
        } else if (isVibrateOn[0] && isVibrateOn[1] && isVibrateOn[2]) {
            miui.a.a_2.b(mContext);
        } else if (isVibrateOn[0] || isVibrateOn[1] || isVibrateOn[2]) {
            miui.a.a_2.b(mContext);
            StringBuilder onSettings = new StringBuilder();
            StringBuilder offSettings = new StringBuilder();
            String separator = mContext.getString(R.string.settings_separator);
            // Sorts each label into the on or the off list and puts the separator before every
            // label but the first. For example, with only the ringer on, the call label is the
            // first format argument and the notification and MMS labels joined by the separator
            // are the second.
            while (i < keys.length) {
                StringBuilder appender;
                if (isVibrateOn[i]) {
                    appender = onSettings;
                } else {
                    appender = offSettings;
                }
                if (appender.length() > 0) {
                    appender.append(separator);
                }
                appender.append(mContext.getString(names[i]));
                i++;
            }
            showToast(String.format(mContext.getString(R.string.not_all_vibrate_hint), new Object[]{onSettings.toString(), offSettings.toString()}));
        } else {
            AlertDialog dialog = new Builder(mContext).setMessage(R.string.no_vibrate_hint).setPositiveButton(R.string.to_vibrate_settings, new VibrateSettingsClickListener(this)).setNegativeButton(android.R.string.cancel, null).setCancelable(true).create();
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.show();
        }
    }

    /**
     * Overrides brightness for this Activity's window only, as a fraction from 0 to 1; the context
     * must be an Activity.
     */
    final void setWindowBrightness(float brightness) {
        WindowManager.LayoutParams layoutParams = ((Activity) mContext).getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        ((Activity) mContext).getWindow().setAttributes(layoutParams);
    }

    /**
     * Records the icon in the shared table first, so listeners reading it through
     * getToggleDrawable see the new one. The loop runs backwards so that removing a cleared
     * reference does not skip the next entry.
     */
    private void notifyToggleChanged(int toggle, int resId) {
        toggleIconIds[toggle] = resId;
        if (listeners.size() > 0) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                QuickSwitchListener listener = (QuickSwitchListener) ((WeakReference) listeners.get(i)).get();
                if (listener == null) {
                    listeners.remove(i);
                } else {
                    listener.onIconChanged(toggle);
                }
            }
        }
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener strongly or it stops
     * receiving calls; adding the same listener twice makes it called twice.
     */
    public void addListener(QuickSwitchListener listener) {
        listeners.add(new WeakReference(listener));
    }

    /**
     * Refreshes straight after acting. A change that completes asynchronously, such as Bluetooth
     * enabling, can still read as the old state here, and bluetoothHalf supplies the half icon for
     * that case.
     */
    public void toggleAndRefresh(int toggle) {
        onToggleClick(toggle);
        refreshToggle(toggle);
    }

    /**
     * Returns false when the toggle has no action name or its string is not a "package/class"
     * component name. Otherwise it starts that component's MAIN activity in a new task and returns
     * true.
     */
    public boolean launchToggleAction(int toggle) {
        boolean launched = false;
        int name = toggleActionNames[toggle];
        if (name != 0) {
            String action = mContext.getResources().getString(name);
            if (action != null) {
                ComponentName component = ComponentName.unflattenFromString(action);
                if (component != null) {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setComponent(component);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    launched = true;
                }
            }
        }
        return launched;
    }

    void refreshWifi() {
        int resId = 0;
        // State 1 shows the problem icon unless the toggle is connecting, and state 5 shows the
        // off icon unless the toggle is in an intermediate state; any other state passes 0 on as
        // the icon id.
        switch (wifiState.getState(mContext)) {
            case 0:
                resId = R.drawable.status_bar_toggle_wifi_off;
                break;
            case 1:
                resId = R.drawable.status_bar_toggle_wifi_problem;
                if (((WifiToggle) wifiState).wifiConnecting) {
                    resId = R.drawable.status_bar_toggle_wifi_on;
                    break;
                }
                break;
            case 5:
                resId = R.drawable.status_bar_toggle_wifi_off;
                if (wifiState.isIntermediateState()) {
                    resId = R.drawable.status_bar_toggle_wifi_half;
                    break;
                }
                break;
            default:
                break;
        }
        notifyToggleChanged(10, resId);
    }

    void refreshBluetooth() {
        // Without an adapter the previous bluetoothEnabled value is kept.
        if (ensureBluetoothAdapter()) {
            bluetoothEnabled = bluetoothAdapter.isEnabled();
        }
        int resId;
        if (bluetoothEnabled) {
            resId = R.drawable.status_bar_toggle_bluetooth_on;
            bluetoothHalf = false;
        } else if (bluetoothHalf) {
            resId = R.drawable.status_bar_toggle_bluetooth_half;
        } else {
            resId = R.drawable.status_bar_toggle_bluetooth_off;
        }
        notifyToggleChanged(1, resId);
    }

    public boolean isAutoBrightness() {
        // A missing mode setting reads as 0, which is the manual mode.
        return System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == System.getInt(mResolver, "screen_brightness_mode", 0);
    }

    public int getScreenBrightness() {
        // A missing setting counts as 102, and any stored value below 20 is raised to 20, so 5
        // gives 20.
        return Math.max(20, System.getInt(mResolver, "screen_brightness", 102));
    }

    public void refreshMute() {
        int resId;
        if (miui.a.a_2.e(mContext)) {
            resId = R.drawable.status_bar_toggle_mute_on;
        } else {
            resId = R.drawable.status_bar_toggle_mute_off;
        }
        notifyToggleChanged(4, resId);
    }

    public void refreshVibrate() {
        int resId;
        if (miui.a.a_2.c(mContext)) {
            resId = R.drawable.status_bar_toggle_vibrate_on;
        } else {
            resId = R.drawable.status_bar_toggle_vibrate_off;
        }
        notifyToggleChanged(5, resId);
    }

    /**
     * Undoes each registration made by the constructor. A second call would make the framework
     * throw IllegalArgumentException for the already-unregistered receiver.
     */
    public void onDestroy() {
        mContext.unregisterReceiver(toggleReceiver);
        mResolver.unregisterContentObserver(mobileDataObserver);
        mResolver.unregisterContentObserver(torchObserver);
        mResolver.unregisterContentObserver(locationObserver);
        mResolver.unregisterContentObserver(rotationObserver);
        mResolver.unregisterContentObserver(brightnessObserver);
        mResolver.unregisterContentObserver(brightnessModeObserver);
    }

    /**
     * Writes the mode, and the level only for manual mode. The window gets 0.6 in automatic mode
     * and brightness over 255 otherwise, so 102 gives 0.4. BrightnessApplier is then posted to the
     * decor view to run on a later turn of the UI thread.
     */
    public void applyBrightness(int mode, int brightness) {
        System.putInt(mResolver, "screen_brightness_mode", mode);
        if (mode == System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            System.putInt(mResolver, "screen_brightness", brightness);
        }
        float windowBrightness = mode == System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ? 0.6f : brightness / 255.0f;
        setWindowBrightness(windowBrightness);
        ((Activity) mContext).getWindow().getDecorView().post(new BrightnessApplier(this));
    }
}
