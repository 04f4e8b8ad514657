/*
 * Static helpers around the device policy service, all keyed on one admin component built from the
 * context and LockDeviceAdminReceiver. Callers check isDeviceAdminActive first: lockNow needs the
 * admin to be active, and requestDeviceAdmin opens the system's add-admin screen, whose outcome
 * comes back to the activity's onActivityResult under the given request code.
 */
package com.miui.home.lockdevice;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * One-key lock: locks the screen through the device policy manager once the app's device admin
 * (LockDeviceAdminReceiver) is active, and asks the user to activate it otherwise.
 */
public class LockDeviceHelper {
    private static ComponentName getAdmin(Context context) {
        return new ComponentName(context, LockDeviceAdminReceiver.class);
    }

    private static DevicePolicyManager getPolicyManager(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static boolean isDeviceAdminActive(Context context) {
        return getPolicyManager(context).isAdminActive(getAdmin(context));
    }

    public static void lockNow(Context context) {
        getPolicyManager(context).lockNow();
    }

    /**
     * The explanation is shown by the system screen next to the request, so it should tell the
     * user why locking needs the admin.
     */
    public static void requestDeviceAdmin(Activity activity, String explanation, int requestCode) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getAdmin(activity));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
        activity.startActivityForResult(intent, requestCode);
    }
}
