package com.miui.home.lockdevice;

import android.app.admin.DeviceAdminReceiver;

/**
 * The launcher's device admin, holding only the force-lock policy (res/xml/lock_device_admin.xml).
 */
public class LockDeviceAdminReceiver extends DeviceAdminReceiver {
}
