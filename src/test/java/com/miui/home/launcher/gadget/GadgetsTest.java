/*
 * Exercises the launcher's gadgets end to end under Robolectric. Each test seeds the launcher
 * settings provider so that a gadget sits on the first screen, starts the launcher, and takes the
 * bound gadget view from launcher.gadgets. It then drives the view with clicks, touches or
 * activity results and checks what reaches the host: started intents, media key events or a search
 * query. placeOnFirstScreen has to run before start, so the row is stored by the time the launcher
 * loads its layout. The photo frame test restarts the launcher over the same provider data to
 * check that the chosen photos, rotation and frame survive.
 */
package com.miui.home.launcher.gadget;

import static com.miui.home.launcher.LauncherTestSupport.context;
import static com.miui.home.launcher.LauncherTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract.Contacts;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.providers.contacts.ContactsProvider;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherTestSupport;
import com.miui.home.launcher.WorkspaceTest;
import com.miui.mihome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GadgetsTest {
    /**
     * Both URIs point at the launcher settings provider. SCREENS is read to find the first screen,
     * and FAVORITES holds the rows that place items on a screen.
     */
    private static final Uri FAVORITES = Uri.parse("content://com.miui.mihome.launcher.settings/favorites");
    private static final Uri SCREENS = Uri.parse("content://com.miui.mihome.launcher.settings/screens");
    /**
     * The controller is kept so a test can tear the launcher down and start it again; each start
     * call replaces both fields.
     */
    private ActivityController<Launcher> controller;
    private Launcher launcher;

    /** The user has cleared the first screen and put the gadget there. */
    private void placeOnFirstScreen(int gadgetId) {
        ContentResolver resolver = context().getContentResolver();
        long screen;
        // The query is sorted by screenOrder, so the first row is the first screen. There must be
        // at least one screen row, because the position of moveToFirst is read without a check.
        try (Cursor c = resolver.query(SCREENS, new String[] {"_id"}, null, null, "screenOrder")) {
            c.moveToFirst();
            screen = c.getLong(0);
        }
        // Deletes every item in that container on that screen, so the gadget's span at cell 0,0
        // cannot overlap anything left there.
        resolver.delete(FAVORITES, "container=? AND screen=?", new String[] {"-100", String.valueOf(screen)});
        // The spans come from the factory's info for this id, so the stored row has the size the
        // launcher expects for that gadget.
        GadgetItem info = GadgetFactory.createGadgetInfo(gadgetId);
        ContentValues values = new ContentValues();
        values.put("container", -100);
        values.put("screen", screen);
        values.put("cellX", 0);
        values.put("cellY", 0);
        values.put("spanX", info.spanX);
        values.put("spanY", info.spanY);
        values.put("itemType", 5);
        values.put("appWidgetId", gadgetId);
        resolver.insert(FAVORITES, values);
    }

    /**
     * Returns the first bound gadget that is an instance of the class. If none is bound, for
     * example because no row placed it, it fails with an AssertionError that names the class.
     */
    private <T> T start(Class<T> gadgetClass) {
        controller = LauncherTestSupport.start();
        launcher = controller.get();
        for (Object gadget : launcher.gadgets) {
            if (gadgetClass.isInstance(gadget)) {
                return gadgetClass.cast(gadget);
            }
        }
        throw new AssertionError(gadgetClass.getSimpleName() + " not bound");
    }

    /**
     * Writes a PNG of the given width and a fixed height of 30 into the cache dir. Only the width
     * varies, so the tests tell the photos apart by their width.
     */
    private static Uri image(Activity activity, String name, int width) throws Exception {
        File file = new File(activity.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The slideshow shows a photo of this width within one play interval. */
    private static boolean turnsTo(PhotoSlideshow slideshow, int width) {
        // Checks before each 100 ms idle, so a photo that is already showing passes at once. The
        // loop runs PLAY_INTERVAL / 100 + 1 checks, from t = 0 up to PLAY_INTERVAL inclusive.
        for (int t = 0; t <= PhotoSlideshow.PLAY_INTERVAL; t += 100) {
            if (slideshow.getCurrentPage().photo.getWidth() == width) {
                return true;
            }
            idle(100);
        }
        return false;
    }

    @Test
    public void photoFramePickedThroughRequest101IsShownPlaysAndStaysAfterRestart() throws Exception {
        placeOnFirstScreen(8);
        PhotoGadgetView gadget = start(PhotoGadgetView.class);
        gadget.performClick();
        // The click must open PhotoFramePicker for a result under request code 101. The picker
        // intent carries the gadget item's id as callback_id, so the result can be matched back to
        // this gadget.
        ShadowActivity.IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        assertEquals(PhotoFramePicker.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(((GadgetItem) gadget.getTag()).id, request.intent.getLongExtra("callback_id", -1));

        // The picker is built from the launcher's own request intent, so it sees the same
        // callback_id.
        PhotoFramePicker picker = Robolectric.buildActivity(PhotoFramePicker.class, request.intent).setup().get();
        picker.findViewById(R.id.select_image).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Two images come back in one ClipData, 40 wide and then 60 wide; the slideshow later
        // starts on the first one.
        ClipData clip = ClipData.newRawUri("", image(picker, "first", 40));
        clip.addItem(new ClipData.Item(image(picker, "second", 60)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, picked);
        // The later asserts expect rotation 90 and frame 2 from these clicks: header_action, then
        // select_frame, then the child at index 2 of frame_list.
        picker.findViewById(R.id.header_action).performClick();
        picker.findViewById(R.id.select_frame).performClick();
        ((ViewGroup) picker.findViewById(R.id.frame_list)).getChildAt(2).performClick();
        picker.findViewById(R.id.confirm).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are delivered to the launcher against the original
        // request, which is how the gadget receives the selection.
        shadowOf(launcher).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());

        PhotoSlideshow slideshow = (PhotoSlideshow) gadget.getChildAt(0);
        assertEquals(40, slideshow.getCurrentPage().photo.getWidth());
        assertEquals(90, slideshow.getCurrentPage().getPhotoRotation());
        assertEquals(2, slideshow.getCurrentPage().getFrame());
        // Turning to 60 and then back to 40 shows that both photos take part in the cycle.
        assertTrue(turnsTo(slideshow, 60));
        assertTrue(turnsTo(slideshow, 40));

        // A full teardown followed by a new start reads the provider again, so the checks that
        // follow test what was saved.
        controller.pause().stop().destroy();
        // The slideshow keys its turns to the wall clock, so it may have turned while the launcher started.
        PhotoSlideshow restored = (PhotoSlideshow) start(PhotoGadgetView.class).getChildAt(0);
        assertTrue(turnsTo(restored, 40));
        PhotoFrameView shown = restored.getCurrentPage();
        assertEquals(90, shown.getPhotoRotation());
        assertEquals(2, shown.getFrame());
    }

    @Test
    @Config(shadows = WorkspaceTest.RecordingSearchManager.class)
    public void tappingTheSearchGadgetOpensGlobalSearch() {
        // lastQuery is static and would keep a value from an earlier test. It is cleared so that
        // the empty string asserted below can only come from this tap.
        WorkspaceTest.RecordingSearchManager.lastQuery = null;
        start(GlobalSearchView.class).performClick();
        assertEquals("", WorkspaceTest.RecordingSearchManager.lastQuery);
    }

    @Test
    public void favouriteContactsShowsStarredContactsStepsThroughThemAndOpensOne() {
        // Registers ContactsProvider under the com.android.contacts authority, so inserts through
        // Contacts.CONTENT_URI reach it.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        ContentResolver resolver = context().getContentResolver();
        long[] ids = new long[5];
        String[] names = {"Eve", "Carl", "Ann", "Dora", "Bob"};
        for (int i = 0; i < names.length; i++) {
            ContentValues values = new ContentValues();
            values.put(Contacts.DISPLAY_NAME, names[i]);
            // Only Carl is unstarred, so the gadget should list the other four, sorted by name.
            values.put(Contacts.STARRED, names[i].equals("Carl") ? 0 : 1);
            ids[i] = ContentUris.parseId(resolver.insert(Contacts.CONTENT_URI, values));
        }
        placeOnFirstScreen(1);
        FavoriteContactsView gadget = start(FavoriteContactsView.class);
        // Of the six slots, the first two start empty ("-"), and the four starred names fill slots
        // 2 to 5.
        assertEquals(List.of("-", "-", "Ann", "Bob", "Dora", "Eve"), names(gadget));

        // Builds an upward swipe at x 300 from y 900 to y 300 in 10 ms steps: one DOWN, two MOVEs
        // and one UP, all sharing the down time t.
        long t = SystemClock.uptimeMillis();
        float[] ys = {900, 700, 500, 300};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            gadget.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 300, ys[i], 0));
        }
        idle(1000);
        // After the swipe settles, the list has moved up two slots, and the two empty slots are
        // now at the end.
        assertEquals(List.of("Ann", "Bob", "Dora", "Eve", "-", "-"), names(gadget));
        // After the swipe, the image in slot 0 draws at alpha 102 out of 255.
        assertEquals(102, ((ImageView) gadget.getChildAt(0)).getImageAlpha());

        // Slot 2 now shows Dora, who was inserted at index 3, so the VIEW intent must carry
        // ids[3].
        gadget.getChildAt(2).performClick();
        Intent open = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(ids[3], ContentUris.parseId(open.getData()));
    }

    /**
     * Reads the content descriptions of the first six children and writes "-" where one is null;
     * the gadget must have at least six children.
     */
    private static List<String> names(ViewGroup gadget) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 6; i++) {
            CharSequence name = gadget.getChildAt(i).getContentDescription();
            names.add(name == null ? "-" : name.toString());
        }
        return names;
    }

    @Test
    public void playerButtonsReachTheHostAsMediaKeys() {
        placeOnFirstScreen(2);
        // Child 1 of the player gadget holds the buttons, and the first three are clicked in
        // order.
        ViewGroup buttons = (ViewGroup) start(PlayerGadgetView.class).getChildAt(1);
        for (int i = 0; i < 3; i++) {
            buttons.getChildAt(i).performClick();
        }
        List<Integer> keys = new ArrayList<Integer>();
        // Keeps only ACTION_UP events, so each click counts once even when a key down and a key up
        // are both dispatched.
        for (KeyEvent event : shadowOf(launcher.getSystemService(AudioManager.class)).getDispatchedMediaKeyEvents()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                keys.add(event.getKeyCode());
            }
        }
        // The key order previous, play/pause, next matches the order of the three buttons.
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                KeyEvent.KEYCODE_MEDIA_NEXT), keys);
    }
}
