/*
 * Starts the launcher with the clock moved forward, finds every ClockGadgetView under the decor
 * view, and renders each one into a bitmap canvas to read the text that ShadowCanvas recorded. It
 * first waits until every clock draws some text, then checks for the current HH:mm followed by a
 * separator, and for the MM/dd date. After a minute of looper time and cleared invalidation flags,
 * it waits for a clock to ask for a frame and checks that the drawn minute moved on by one.
 */
package com.miui.home.launcher.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherTestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The default workspace's clocks show the host's time and date, and a later frame a later
 * minute. DateTimeElement is instrumented so that its clock is the host's, set to 10:07.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"miui.app.screenelement.elements.DateTimeElement"})
public class ClockGadgetViewTest {
    // Depth-first walk that stops at a ClockGadgetView without looking into its children.
    private static void findClocks(View view, List<ClockGadgetView> out) {
        if (view instanceof ClockGadgetView) {
            out.add((ClockGadgetView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findClocks(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String drawnText(View view) {
        // A fresh 720 × 500 canvas on each call, so the text history holds only this draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 500, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            // Each string is followed by a |, so a check for time + "|" matches a whole drawn
            // string and not just a prefix.
            text.append(shadow.getDrawnTextEvent(i).text).append('|');
        }
        return text.toString();
    }

    @Test
    public void startShowsClocksWithTheTimeAndALaterFrameALaterMinute() {
        // 607 minutes is 10 hours and 7 minutes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(607));
        Launcher launcher = LauncherTestSupport.start().get();
        List<ClockGadgetView> clocks = new ArrayList<>();
        findClocks(launcher.getWindow().getDecorView(), clocks);
        assertEquals(3, clocks.size());
        // Clocks draw text only after their first frame is ready, so the checks wait until none of
        // them draws empty.
        LauncherTestSupport.idleUntil(() -> clocks.stream().noneMatch(clock -> drawnText(clock).isEmpty()));
        long now = ShadowSystem.currentTimeMillis();
        String time = DateFormat.format("HH:mm", now).toString();
        String date = DateFormat.format("MM/dd", now).toString();
        for (ClockGadgetView clock : clocks) {
            String text = drawnText(clock);
            assertTrue(text, text.contains(time + "|"));
            assertTrue(text, text.contains(date));
        }

        // A minute of main-looper time takes the clock on to the next minute.
        LauncherTestSupport.idle(60000);
        // The resumed clock's render thread asks for the later frame itself.
        clocks.forEach(clock -> shadowOf(clock.getChildAt(0)).clearWasInvalidated());
        LauncherTestSupport.idle(1500);
        LauncherTestSupport.idleUntil(() -> clocks.stream().anyMatch(clock -> shadowOf(clock.getChildAt(0)).wasInvalidated()));
        String later = DateFormat.format("HH:mm", now + 60000).toString();
        for (ClockGadgetView clock : clocks) {
            assertTrue(drawnText(clock).contains(later + "|"));
            // The launcher is never torn down here, so each clock is destroyed directly once it
            // has been checked.
            clock.onDestroy();
        }
    }
}
