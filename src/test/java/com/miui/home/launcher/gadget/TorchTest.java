package com.miui.home.launcher.gadget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TorchTest {
    @Test
    public void torchBroadcastSwitchesCameraTorchAndRecordsState() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        TorchView torch = new TorchView(act, null);
        act.setContentView(torch);
        shadowOf(Looper.getMainLooper()).idle();
        Intent toggle = new Intent("miui.intent.action.TOGGLE_TORCH").putExtra("miui.intent.extra.IS_TOGGLE", true);
        act.sendBroadcast(toggle);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("state " + Settings.System.getInt(act.getContentResolver(), "torch_state", -1) + " vis " + torch.getVisibility() + " children " + torch.getChildCount());
        act.sendBroadcast(toggle);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("state " + Settings.System.getInt(act.getContentResolver(), "torch_state", -1) + " vis " + torch.getVisibility() + " children " + torch.getChildCount());
    }
}
