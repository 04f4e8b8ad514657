/*
 * AsyncTask that calls WifiManager.setWifiEnabled with the wanted state on a background thread and
 * returns nothing to the main thread.
 */
package com.miui.home.launcher.gadget;

import android.net.wifi.WifiManager;
import android.os.AsyncTask;

/**
 * Switches Wi-Fi off the main thread; the new state comes back through the Wi-Fi broadcasts.
 */
class WifiToggleTask extends AsyncTask<Void, Void, Void> {
    private final ToggleBase toggle;
    private final WifiManager wifiManager;
    private final boolean enabled;

    WifiToggleTask(ToggleBase toggle, WifiManager wifiManager, boolean enabled) {
        this.toggle = toggle;
        this.wifiManager = wifiManager;
        this.enabled = enabled;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The boolean result of setWifiEnabled is dropped, so a refused change shows up only as
        // the absence of a state broadcast.
        wifiManager.setWifiEnabled(enabled);
        return null;
    }
}
