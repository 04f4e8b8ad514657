/*
 * B queries KeyguardManager afresh on every call.
 */
package miui.c;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Stand-in for the framework's device state helper (outside code) that the launcher and the quick
 * switch hold: B() tells whether the device is locked, through KeyguardManager.
 */
public class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public boolean B() {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }
}
