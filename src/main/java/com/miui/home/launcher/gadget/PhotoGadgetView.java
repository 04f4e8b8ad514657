/*
 * Shows a slideshow of picked photos, with a centred hint while none are stored, and maps the
 * launcher's gadget callbacks onto play and pause. A click starts PhotoFramePicker. onResult
 * deletes the files of stored photos that were not picked again, saves the new paths, frame and
 * rotation under keys built from the GadgetItem tag, and reloads the slideshow. onCreate reads
 * that saved state, so the tag must be set before then. onRemoved deletes every stored file and
 * key.
 */
package com.miui.home.launcher.gadget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.mihome.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The photo frame gadget (2x2, 4x2, 4x4). A tap opens PhotoFramePicker for result under the
 * request code the launcher routes back to onResult; the chosen photos, frame and rotation are kept
 * in the app's preferences under the gadget's item id, so they are shown again after a restart.
 */
public class PhotoGadgetView extends FrameLayout implements GadgetView, View.OnClickListener {
    private static final String PREFERENCES = "photo_gadgets";
    private final int requestCode;
    private final PhotoSlideshow slideshow;
    private final TextView hint;
    /**
     * Set in onResume and cleared only in onPause; onStop and onDestroy pause the slideshow
     * without touching it.
     */
    private boolean resumed;

    public PhotoGadgetView(Context context, int requestCode) {
        super(context);
        this.requestCode = requestCode;
        slideshow = new PhotoSlideshow(context);
        addView(slideshow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hint = new TextView(context);
        hint.setText(R.string.photo_frame_hint);
        hint.setTextColor(context.getResources().getColor(R.color.gadget_text));
        hint.setGravity(Gravity.CENTER);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(this);
    }

    /**
     * For item id 7 and name n this gives gadget_7_n. The tag must be a GadgetItem or the cast
     * throws.
     */
    private String key(String name) {
        return "gadget_" + ((GadgetItem) getTag()).id + "_" + name;
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private List<String> loadPhotoPaths() {
        String joined = getPreferences().getString(key(PhotoFramePicker.EXTRA_PHOTOS), null);
        // Undoes the newline join made in onResult. An absent or empty value gives a new empty
        // list; anything else gives a fixed-size list over the split array.
        return TextUtils.isEmpty(joined) ? new ArrayList<String>() : Arrays.asList(joined.split("\n"));
    }

    private void loadPhotos() {
        SharedPreferences preferences = getPreferences();
        List<String> photos = loadPhotoPaths();
        // The hint shows only when there is no photo. Frame and rotation read as 0 if they were
        // never saved.
        hint.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        slideshow.setPhotos(photos, preferences.getInt(key(PhotoFramePicker.EXTRA_FRAME), 0),
                preferences.getInt(key(PhotoFramePicker.EXTRA_ROTATION), 0));
    }

    /**
     * Must run before new paths are saved, because it reads the list that is stored now. With an
     * empty kept list, every stored file is deleted.
     */
    private void deletePhotos(List<String> kept) {
        for (String path : loadPhotoPaths()) {
            if (!kept.contains(path)) {
                new File(path).delete();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), PhotoFramePicker.class);
        // The item id travels with the request under requestCode. The context must be an Activity
        // or the cast throws.
        intent.putExtra("callback_id", ((GadgetItem) getTag()).id);
        ((Activity) getContext()).startActivityForResult(intent, requestCode);
    }

    @Override
    public void onResult(Bundle data) {
        ArrayList<String> photos = data.getStringArrayList(PhotoFramePicker.EXTRA_PHOTOS);
        // A missing or empty list leaves the stored photos and their files as they were.
        if (photos == null || photos.isEmpty()) {
            return;
        }
        // Old paths absent from the new list lose their files; paths picked again keep theirs.
        deletePhotos(photos);
        getPreferences().edit()
                .putString(key(PhotoFramePicker.EXTRA_PHOTOS), TextUtils.join("\n", photos))
                .putInt(key(PhotoFramePicker.EXTRA_FRAME), data.getInt(PhotoFramePicker.EXTRA_FRAME))
                .putInt(key(PhotoFramePicker.EXTRA_ROTATION), data.getInt(PhotoFramePicker.EXTRA_ROTATION))
                .apply();
        // Reapplies the saved state; playback restarts only if the slideshow is not paused.
        loadPhotos();
    }

    @Override
    public void onCreate() {
        loadPhotos();
    }

    @Override
    public void onResume() {
        resumed = true;
        slideshow.play();
    }

    @Override
    public void onPause() {
        resumed = false;
        slideshow.pause();
    }

    @Override
    public void onStop() {
        slideshow.pause();
    }

    @Override
    public void onDestroy() {
        slideshow.pause();
    }

    @Override
    public void onRemoved() {
        deletePhotos(new ArrayList<String>());
        getPreferences().edit().remove(key(PhotoFramePicker.EXTRA_PHOTOS))
                .remove(key(PhotoFramePicker.EXTRA_FRAME))
                .remove(key(PhotoFramePicker.EXTRA_ROTATION)).apply();
    }

    @Override
    public void onEnterEditing() {
        slideshow.pause();
    }

    @Override
    public void onExitEditing() {
        // Editing can end while the gadget is paused; playback then waits for the next onResume.
        if (resumed) {
            slideshow.play();
        }
    }
}
