/*
 * Drives the launcher's views through menu items, back presses and raw touch events. It checks
 * that the workspace preview opens, closes and jumps to a screen, that dragging thumbnails
 * reorders both the shown screens and their stored order, that the background changes in edit and
 * preview modes, and what the wallpaper manager is told. A Robolectric shadow records wallpaper
 * calls in static fields, so their values carry over between calls and are reset where a test
 * needs a fresh value. Every step is followed by idle(millis), so the delayed animations and
 * long-press timers started by the step have run before the next check.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.miui.home.launcher.LauncherTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miui.mihome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/** The workspace preview, the wallpaper and the backgrounds, started from the Launcher activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ViewsTest.RecordingWallpaperManager.class)
public class ViewsTest {

    /** Records what the launcher tells the host's wallpaper manager. */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {
        /**
         * Static, so the values survive from the launcher's call to the test's assertion, since
         * the shadow instance is not reachable from the test.
         */
        static int desiredWidth;
        static int desiredHeight;
        /**
         * Boxed so that null can mean no offset was set since the test last cleared it.
         */
        static Float xOffset;

        @Implementation
        protected void suggestDesiredDimensions(int width, int height) {
            desiredWidth = width;
            desiredHeight = height;
        }

        @Implementation
        protected void setWallpaperOffsets(IBinder token, float x, float y) {
            xOffset = x;
        }
    }

    private static Launcher start() {
        Launcher launcher = LauncherTestSupport.start().get();
        // The extra 100 ms on the main looper's clock lets work posted with a delay during
        // start-up run before the test acts.
        idle(100);
        return launcher;
    }

    /**
     * The screens' ids in their current order on screen, for comparing with the stored order.
     */
    private static ArrayList<Long> screenIds(Workspace workspace) {
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < workspace.getScreenCount(); i++) {
            ids.add(workspace.getCellLayoutAt(i).getScreenId());
        }
        return ids;
    }

    private static ThumbnailPage firstPage(WorkspaceThumbnailView preview) {
        return (ThumbnailPage) preview.getPage(0);
    }

    /**
     * The same down time must be passed to every event of one gesture, so the view treats them as
     * one press. The event is recycled once dispatched, since obtain() takes it from a pool.
     */
    private static void touch(View view, int action, long down, long time, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * Uses the view's position inside its parent, so the point only lands on the view when that
     * parent lines up with the view the event is sent to.
     */
    private static float centerX(View v) {
        return v.getLeft() + v.getWidth() / 2.0f;
    }

    private static float centerY(View v) {
        return v.getTop() + v.getHeight() / 2.0f;
    }

    @Test
    public void previewShowsScreensTapGoesThereAndBackLeaves() throws Exception {
        Launcher launcher = start();
        Workspace workspace = launcher.getWorkspace();
        WorkspaceThumbnailView preview = (WorkspaceThumbnailView) launcher.findViewById(R.id.workspace_preview);
        int screens = workspace.getScreenCount();
        assertTrue(screens >= 3);

        // Menu item 5 is the one that opens the preview, as the next assertions show.
        shadowOf(launcher).clickMenuItem(5);
        idle(500);
        assertTrue(preview.isShowing());
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The first preview page holds one thumbnail per screen.
        assertEquals(screens, firstPage(preview).getChildCount());

        launcher.onBackPressed();
        idle(500);
        assertFalse(preview.isShowing());
        assertEquals(View.VISIBLE, workspace.getVisibility());

        shadowOf(launcher).clickMenuItem(5);
        idle(500);
        // Picks screen 2 unless it is already current, and 0 otherwise, so the tap always moves to
        // a different screen.
        int target = workspace.getCurrentScreenIndex() == 2 ? 0 : 2;
        assertTrue(firstPage(preview).getChildAt(target).performClick());
        idle(1000);
        assertFalse(preview.isShowing());
        assertEquals(target, workspace.getCurrentScreenIndex());
        // Scrolling ends on whole screens: with target 2 and a 720-pixel workspace, scrollX must
        // be 1440.
        assertEquals(target * workspace.getWidth(), workspace.getScrollX());
    }

    @Test
    public void dragInPreviewReordersScreensAndTheirStoredOrder() throws Exception {
        Launcher launcher = start();
        Workspace workspace = launcher.getWorkspace();
        ArrayList<Long> before = screenIds(workspace);
        shadowOf(launcher).clickMenuItem(5);
        idle(500);
        WorkspaceThumbnailView preview = (WorkspaceThumbnailView) launcher.findViewById(R.id.workspace_preview);
        ViewGroup page = firstPage(preview);
        View first = page.getChildAt(0);
        View third = page.getChildAt(2);

        // Press the first thumbnail, hold it past the long-press delay, drag it onto the third.
        View layer = launcher.getDragLayer();
        long down = SystemClock.uptimeMillis();
        touch(layer, MotionEvent.ACTION_DOWN, down, down, centerX(first), centerY(first));
        // The first move comes 1000 ms after the down and only 1 pixel away, so the press counts
        // as held past the long-press delay without looking like a swipe. Touch state 5 is the
        // state the test expects once the long press has taken hold.
        touch(layer, MotionEvent.ACTION_MOVE, down, down + 1000, centerX(first) + 1, centerY(first));
        assertEquals(5, preview.getTouchState());
        touch(layer, MotionEvent.ACTION_MOVE, down, down + 1100, centerX(third), centerY(third));
        touch(layer, MotionEvent.ACTION_UP, down, down + 1200, centerX(third), centerY(third));
        idle(500);

        // Moving the first screen onto the third's place: with ids [a, b, c, d], remove(0) and
        // add(2, ...) give [b, c, a, d]. The stored order from loadScreens must change the same
        // way.
        ArrayList<Long> expected = new ArrayList<>(before);
        expected.add(2, expected.remove(0));
        assertEquals(expected, screenIds(workspace));
        assertEquals(expected, LauncherModel.loadScreens(launcher));
        // When the gesture ends, the preview's touch state is back to 0.
        assertEquals(0, preview.getTouchState());
    }

    @Test
    public void wallpaperSizeBackgroundsAndWallpaperChange() throws Exception {
        Launcher launcher = start();
        // The requested wallpaper size is twice the 720-pixel screen width and equal to the
        // 1280-pixel height: 360dp and 640dp at density 2.
        assertEquals(1440, RecordingWallpaperManager.desiredWidth);
        assertEquals(1280, RecordingWallpaperManager.desiredHeight);
        Background background = (Background) launcher.findViewById(R.id.drag_layer_background);
        // Outside edit and preview modes no background is current.
        assertNull(background.current);

        shadowOf(launcher).clickMenuItem(2);
        idle(500);
        assertTrue(launcher.isEditing());
        // Menu item 2 enters edit mode. The edit background becomes current and fully opaque, and
        // leaving fades it back to alpha 0.
        assertSame(background.editingBackground, background.current);
        assertEquals(255, background.editingBackground.getAlpha());

        launcher.onBackPressed();
        idle(500);
        assertFalse(launcher.isEditing());
        assertNull(background.current);
        assertEquals(0, background.editingBackground.getAlpha());

        shadowOf(launcher).clickMenuItem(5);
        idle(500);
        assertSame(background.previewBackground, background.current);
        assertEquals(255, background.previewBackground.getAlpha());
        launcher.onBackPressed();
        idle(500);
        assertNull(background.current);

        // On another screen the new wallpaper takes that screen's offset.
        Workspace workspace = launcher.getWorkspace();
        // Snapping takes an animation, so the 1000 ms idle lets it finish before the offset is
        // read.
        workspace.snapToScreen(1);
        idle(1000);
        // Cleared first, so the assertion can only pass on an offset sent after the broadcast.
        RecordingWallpaperManager.xOffset = null;
        launcher.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle(100);
        // The offset is the screen's index over the last index. For example, screen 1 of 5 gives 1
        // / 4 = 0.25.
        float expected = (float) workspace.getCurrentScreenIndex() / (workspace.getScreenCount() - 1);
        assertEquals(expected, RecordingWallpaperManager.xOffset, 0.001f);
    }

    @Test
    public void dragToThePreviewsEdgeCarriesAScreenOntoTheNextPage() throws Exception {
        Launcher launcher = start();
        Workspace workspace = launcher.getWorkspace();
        // addScreen is called until there are ten screens, which fills two preview pages; the idle
        // lets the new screens settle before their ids are read.
        while (workspace.getScreenCount() < 10) {
            workspace.addScreen(-1);
        }
        idle(1000);
        ArrayList<Long> before = screenIds(workspace);
        shadowOf(launcher).clickMenuItem(5);
        idle(500);
        WorkspaceThumbnailView preview = (WorkspaceThumbnailView) launcher.findViewById(R.id.workspace_preview);
        assertEquals(2, preview.getPageCount());
        // Starts on the first page, so the drag starts from screen 0's thumbnail.
        preview.setCurrentPage(0);
        View first = firstPage(preview).getChildAt(0);

        View layer = launcher.getDragLayer();
        long down = SystemClock.uptimeMillis();
        touch(layer, MotionEvent.ACTION_DOWN, down, down, centerX(first), centerY(first));
        touch(layer, MotionEvent.ACTION_MOVE, down, down + 1000, centerX(first) + 1, centerY(first));
        // The move ends 5 pixels from the drag layer's right edge, inside the area that turns the
        // preview's page.
        touch(layer, MotionEvent.ACTION_MOVE, down, down + 1100, layer.getWidth() - 5, centerY(first));
        // Held at the right edge, the preview turns to the next page carrying the screen along.
        idle(1500);
        // A scrollX of one preview width means the second page is showing.
        assertEquals(preview.getWidth(), preview.getScrollX());
        // The up event takes the current uptime, because the idle above moved the clock on by 1500
        // ms.
        long up = SystemClock.uptimeMillis();
        touch(layer, MotionEvent.ACTION_UP, down, up, layer.getWidth() - 5, centerY(first));
        idle(500);

        // Dropped on the second page, the first screen goes to the end: remove(0) then add(9, ...)
        // on ten ids moves it to the last place.
        ArrayList<Long> expected = new ArrayList<>(before);
        expected.add(9, expected.remove(0));
        assertEquals(expected, screenIds(workspace));
        assertEquals(expected, LauncherModel.loadScreens(launcher));
    }
}
