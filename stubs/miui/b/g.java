/*
 * Stand-in for miui.b.g, the framework's device feature flags (not served by any registry). Bp
 * tells whether the touch-ramp control files that Launcher.setTouchRamp writes exist on this device.
 */
package miui.b;

import java.io.File;

public class g {
    public static final boolean Bp = new File("/proc/touch_ramp").exists()
            && new File("/proc/touch_idle_lock").exists();

    private g() {
    }
}
