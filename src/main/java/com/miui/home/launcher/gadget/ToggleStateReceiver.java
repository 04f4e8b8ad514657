/*
 * Maps system broadcast actions onto QuickSwitchController refresh calls by comparing action
 * strings. Actions that match no branch are ignored.
 */
package com.miui.home.launcher.gadget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the quick switch toggles that the system announces by broadcast: ringer, vibrate,
 * Bluetooth, Wi-Fi (handed to the Wi-Fi toggle first) and flight mode.
 */
class ToggleStateReceiver extends BroadcastReceiver {
    private final QuickSwitchController controller;

    ToggleStateReceiver(QuickSwitchController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A ringer mode change can alter both the mute and the vibrate toggles.
        if ("android.media.RINGER_MODE_CHANGED".equals(action)) {
            controller.refreshMute();
            controller.refreshVibrate();
        } else if ("android.media.VIBRATE_SETTING_CHANGED".equals(action)) {
            controller.refreshVibrate();
        } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
            controller.refreshBluetooth();
        } else if ("android.intent.action.AIRPLANE_MODE".equals(action)) {
            controller.refreshAirplane();
        } else if (action != null && action.startsWith("android.net.wifi.")) {
            controller.wifiState.onBroadcast(context, intent);
            controller.refreshWifi();
        }
    }
}
