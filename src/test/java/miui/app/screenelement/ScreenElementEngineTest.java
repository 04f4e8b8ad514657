/*
 * Loads an XML manifest into ScreenElementRoot and runs it in an AdvancedView placed inside a
 * FrameLayout that intercepts every move. It then checks the drawn texts, the expression
 * variables, the date formatting, the rotation and marquee timing, the frame rate the render
 * thread publishes, a tap trigger that toggles Wi-Fi, and a slider that starts an intent.
 * drawTexts renders one frame to a bitmap canvas and records each string with its position from
 * ShadowCanvas. touch feeds events through the parent, so the parent's interception applies as it
 * would on the workspace.
 */
package miui.app.screenelement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.miui.home.launcher.LauncherTestSupport;

import miui.app.screenelement.data.ScreenContext;
import miui.app.screenelement.elements.ElementBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/**
 * A manifest with text, a lunar date, an expression binding, a rotation animation, the Wi-Fi
 * state command and a slider, run by an AdvancedView in a parent that scrolls sideways, as a gadget
 * runs it on the workspace.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenElementEngineTest {
    /**
     * The text is much wider than its 60 px box, so the marquee has to scroll it.
     */
    private static final String RIGHT = "a right aligned text that scrolls, and scrolls, and scrolls along its box";

    // 2024-09-17 12:00 UTC, the 15th day of the 8th lunar month.
    private static final String MANIFEST = "<Screen frameRate='30' density='160'>"
            + "<Var name='twice' expression='#wifi_state * 2 + 1'/>"
            + "<DateTime name='lunar' x='10' y='40' color='#ffffffff' format='NNNN' value='1726574400000'/>"
            + "<Text name='wifi' x='10' y='80' w='100' h='40' color='#ffffffff' format='wifi %d' paras='#wifi_state'>"
            + "  <RotationAnimation><Item time='0' angle='0'/><Item time='1000' angle='360'/></RotationAnimation>"
            + "  <Trigger><Command target='Wifi' value='toggle'/></Trigger>"
            + "</Text>"
            + "<DateTime x='10' y='120' color='#ffffffff' format='dd' value='#day_time'/>"
            + "<Text name='right' x='300' y='290' w='60' align='right' color='#ffffffff' text='"+RIGHT+"' marqueeSpeed='100'/>"
            + "<Text x='0' y='250' w='1' color='#ffffffff' text='marquee' marqueeSpeed='100'>"
            + "  <SourceAnimation><Item time='0' x='0' y='0'/><Item time='5000' x='0' y='30'/></SourceAnimation>"
            + "</Text>"
            + "<Slider name='unlock' bounds='40'>"
            + "  <StartPoint><Position x='20' y='200'/></StartPoint>"
            + "  <EndPoint><Position x='200' y='200'/>"
            + "    <Intent action='android.intent.action.VIEW' package='com.example.app' class='com.example.app.Main'/>"
            + "  </EndPoint>"
            + "</Slider>"
            + "</Screen>";

    private AdvancedView view;
    /**
     * Maps each drawn string to its latest draw event; later frames overwrite earlier entries, so
     * positions can be compared between frames.
     */
    private final Map<String, ShadowCanvas.TextHistoryEvent> drawn = new HashMap<>();

    @After
    public void tearDown() {
        // view stays null if the test failed before creating it; otherwise finish shuts the engine
        // down after each test.
        if (view != null) {
            view.finish();
        }
    }

    private List<String> drawTexts() {
        // The 480 x 320 canvas covers every coordinate the manifest uses. A new canvas is made for
        // each call, so the text history holds only this frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
            drawn.put(shadow.getDrawnTextEvent(i).text, shadow.getDrawnTextEvent(i));
        }
        return texts;
    }

    /** A touch given to the view's parent, which takes every move unless a child asks it not to. */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        ((View) view.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void manifestRendersUpdatesVariablesAndLaunchesSlider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is enabled before the manifest loads, so #wifi_state starts at the value the first
        // asserts expect.
        wifi.setWifiEnabled(true);
        ScreenElementRoot root = new ScreenElementRoot(new ScreenContext(activity));
        root.load(new ByteArrayInputStream(MANIFEST.getBytes(StandardCharsets.UTF_8)));
        view = new AdvancedView(activity, root);
        FrameLayout pager = new FrameLayout(activity) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // Every MOVE is intercepted, so a drag reaches the slider only if the slider asks
                // the parent not to intercept.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        };
        pager.addView(view);
        activity.setContentView(pager);
        view.onResume();
        long deadline = System.currentTimeMillis() + 5000;
        // Polls mStarted every 10 ms for up to 5 s of wall time after onResume, then idles the
        // main looper to run the work that was posted.
        while (!view.mStarted && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(view.mStarted);
        shadowOf(Looper.getMainLooper()).idle();

        // Wi-Fi on, not connecting: state 2; the binding and the text follow it.
        List<String> texts = drawTexts();
        assertTrue(texts.toString(), texts.contains("wifi 2"));
        assertTrue(texts.toString(), texts.contains("八月十五"));
        // twice evaluates #wifi_state * 2 + 1, which is 2 * 2 + 1 = 5.
        assertEquals(5.0, root.getContext().variables.getNum("twice"), 0);
        // The element named wifi exports its measured width as wifi.text_width.
        assertTrue(root.getContext().variables.getNum("wifi.text_width") > 0);
        // A date/time value follows its variable back in time too.
        root.getContext().variables.putNum("day_time", 1726574400000.0);
        assertTrue(drawTexts().contains("17"));
        root.getContext().variables.putNum("day_time", 1726574400000.0 - 24 * 3600 * 1000);
        assertTrue(drawTexts().contains("16"));

        // The rotation animation turns the text a quarter in a quarter of its second (the host's clock
        // may move a frame more).
        ElementBase text = (ElementBase) root.elements.stream().filter(e -> "wifi".equals(e.getName())).findFirst().get();
        float before = text.getRotation();
        float marqueeX = drawn.get("marquee").x;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        drawTexts();
        // Over 250 ms of a 1000 ms turn of 360 degrees, the text should turn 90 degrees. Taking
        // the difference modulo 360 keeps a wrap past 360 counted as forward, and the tolerance of
        // 10 allows for an extra frame.
        assertEquals(90.0f, (text.getRotation() - before + 360.0f) % 360.0f, 10.0f);
        // The marquee scrolls 100 px a second; its source animation moves it 30 down.
        assertEquals(25.0f, marqueeX - drawn.get("marquee").x, 5.0f);
        assertEquals(250.0f + 30.0f + 18.0f, drawn.get("marquee").y, 0);
        // Right-aligned, it restarts once its end is 50 px inside the box's right edge (x 300):
        // drawn every 100 ms for two seconds, it goes no further and comes back.
        float last = drawn.get(RIGHT).x;
        boolean restarted = false;
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawTexts();
            // The box's right edge is at x 300, so the text must never start left of 250. A rise
            // in x between frames means it has restarted.
            assertTrue(drawn.get(RIGHT).x >= 250.0f);
            restarted |= drawn.get(RIGHT).x > last;
            last = drawn.get(RIGHT).x;
        }
        assertTrue(restarted);
        // A second later the render thread publishes the frames it counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Waits until frame_rate is set at all before checking that it is positive.
        LauncherTestSupport.idleUntil(() -> root.getContext().variables.getNum("frame_rate") != null);
        assertTrue(root.getContext().variables.getNum("frame_rate") > 0);

        // Tapping the text toggles Wi-Fi; the broadcast brings state 0.
        touch(MotionEvent.ACTION_DOWN, 20, 90);
        touch(MotionEvent.ACTION_UP, 20, 90);
        LauncherTestSupport.idleUntil(() -> !wifi.isWifiEnabled());
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawTexts().contains("wifi 0"));
        // With Wi-Fi at state 0, twice becomes 0 * 2 + 1 = 1.
        assertEquals(1.0, root.getContext().variables.getNum("twice"), 0);

        // Dragging the handle onto the target and lifting there starts the target's intent.
        touch(MotionEvent.ACTION_DOWN, 22, 198);
        touch(MotionEvent.ACTION_MOVE, 120, 200);
        touch(MotionEvent.ACTION_UP, 120, 200);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        touch(MotionEvent.ACTION_DOWN, 22, 198);
        touch(MotionEvent.ACTION_MOVE, 205, 202);
        touch(MotionEvent.ACTION_UP, 205, 202);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("com.example.app.Main", started.getComponent().getClassName());
    }
}
