/*
 * Wi-Fi toggle that maps platform Wi-Fi states to the toggle's state codes and tracks a
 * wifiConnecting flag from broadcasts. Enabling Wi-Fi sets the flag and restarts the scan count.
 * The third scan result then clears the flag, unless a network state change has already set the
 * count to 3, after which the flag follows the network's detailed state. Switch requests go to
 * WifiToggleTask.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public final class WifiToggle extends ToggleBase {
    public boolean wifiConnecting = false;
    private int scanCount;

    public WifiToggle() {
    }

    @Override
    public void onBroadcast(Context context, Intent intent) {
        if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            setCurrentState(context, mapWifiState(wifiState));
            if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
                this.wifiConnecting = true;
                this.scanCount = 0;
            }
        } else if ("android.net.wifi.SCAN_RESULTS".equals(intent.getAction())) {
            // Counts at most three scan results after enabling; the flag drops on the third, and
            // later results change nothing.
            if (this.scanCount < 3) {
                this.scanCount++;
                if (this.scanCount == 3) {
                    this.wifiConnecting = false;
                }
            }
        } else if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
            // A count of 3 stops scan results from touching the flag; the flag stays true while
            // scanning, connecting, authenticating, obtaining an address or connected.
            this.scanCount = 3;
            NetworkInfo.DetailedState state = ((NetworkInfo) intent.getParcelableExtra("networkInfo")).getDetailedState();
            this.wifiConnecting = NetworkInfo.DetailedState.SCANNING == state || NetworkInfo.DetailedState.CONNECTING == state || NetworkInfo.DetailedState.AUTHENTICATING == state || NetworkInfo.DetailedState.OBTAINING_IPADDR == state || NetworkInfo.DetailedState.CONNECTED == state;
        }
    }

    @Override
    public void requestStateChange(Context context, boolean enabled) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            Log.d("ToggleManager", "No wifiManager.");
        } else {
            new WifiToggleTask(this, wm, enabled).execute(new Void[0]);
        }
    }

    @Override
    public int getActualState(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            return mapWifiState(wm.getWifiState());
        }
        return 4;
    }

    /**
     * DISABLED gives 0, ENABLED 1, ENABLING 2 and DISABLING 3. Any other value gives 4, including
     * the -1 default for a missing extra, and getActualState also returns 4 without a WifiManager.
     */
    private static int mapWifiState(int wifiState) {
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING:
                return 3;
            case WifiManager.WIFI_STATE_DISABLED:
                return 0;
            case WifiManager.WIFI_STATE_ENABLING:
                return 2;
            case WifiManager.WIFI_STATE_ENABLED:
                return 1;
            default:
                return 4;
        }
    }
}
