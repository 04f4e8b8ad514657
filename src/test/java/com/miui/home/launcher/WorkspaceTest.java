package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** J3-J5, J7, J22, J25: the workspace as a user drives it from the Launcher activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WorkspaceTest {
    private ActivityController<Launcher> controller;

    private static void pump(BooleanSupplier done) throws InterruptedException {
        long until = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Launcher start() throws InterruptedException {
        controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        pump(() -> !launcher.isInputBlocked());
        return launcher;
    }

    @Test
    public void startShowsScreens() throws Exception {
        Launcher launcher = start();
        Workspace workspace = launcher.getWorkspace();
        assertEquals(3, workspace.getScreenCount());
        assertEquals(0, workspace.getCurrentScreenIndex());
        for (int i = 0; i < workspace.getScreenCount(); i++) {
            CellLayout layout = workspace.getCellLayoutAt(i);
            System.out.println("screen " + i + " id=" + layout.getScreenId() + " w=" + layout.getWidth() + " h=" + layout.getHeight());
            for (int j = 0; j < layout.getChildCount(); j++) {
                View v = layout.getChildAt(j);
                System.out.println("  " + v.getTag() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight());
            }
        }
    }
}
