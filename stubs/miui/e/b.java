/*
 * Any non-zero stored value counts as on.
 */
package miui.e;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the framework's settings helper (outside code): reads a vibrate setting
 * (vibrate_ringer, vibrate_notification, vibrate_mms) from Settings.System; unset means on.
 */
public class b {
    public static boolean r(Context context, String key) {
        return Settings.System.getInt(context.getContentResolver(), key, 1) != 0;
    }
}
