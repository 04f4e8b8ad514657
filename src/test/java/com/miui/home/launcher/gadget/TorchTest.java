/*
 * Sends the torch toggle broadcast to the launcher twice. After the first send it checks that
 * torch_state is 1, that the torch view is visible with a SurfaceView child and that a wake lock
 * is held. After the second send it checks that the torch state is off, the view is gone and
 * empty, and the lock is released.
 */
package com.miui.home.launcher.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.View;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherTestSupport;
import com.miui.mihome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class TorchTest {
    @Test
    public void torchBroadcastSwitchesCameraTorchAndRecordsState() {
        Launcher launcher = LauncherTestSupport.start().get();
        TorchView torch = (TorchView) launcher.findViewById(R.id.torch_view);
        // IS_TOGGLE makes each delivery flip the current state, so the same intent sent twice
        // switches the torch on and then off.
        Intent toggle = new Intent("miui.intent.action.TOGGLE_TORCH").putExtra("miui.intent.extra.IS_TOGGLE", true);

        launcher.sendBroadcast(toggle);
        LauncherTestSupport.idle();
        // no flash file here: the camera runs in torch mode on a 1x1 preview surface, the screen kept on
        assertEquals(1, Settings.System.getInt(launcher.getContentResolver(), "torch_state", -1));
        assertEquals(View.VISIBLE, torch.getVisibility());
        assertTrue(torch.getChildAt(0) instanceof SurfaceView);
        // getLatestWakeLock returns the most recently created lock, which here is the one the
        // torch takes while it is on.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        launcher.sendBroadcast(toggle);
        LauncherTestSupport.idle();
        assertEquals(0, Settings.System.getInt(launcher.getContentResolver(), "torch_state", -1));
        assertEquals(View.GONE, torch.getVisibility());
        assertEquals(0, torch.getChildCount());
        // The same latest lock must be released when the torch goes off.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
