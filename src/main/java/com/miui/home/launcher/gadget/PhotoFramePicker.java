/*
 * Reads callback_id from the starting intent, wires the four buttons to one PickerClickListener,
 * and fills frameList with one thumbnail per entry of R.array.photo_frames. selectImage asks the
 * picker for images, onActivityResult keeps their URIs and previews the first, and thumbnails
 * report back through onFrameSelected. commit copies every picked image to a file, then returns
 * the paths together with the frame index and rotation of the preview.
 */
package com.miui.home.launcher.gadget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miui.mihome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The photo frame gadget's picker: choose one or more images through the host's content picker,
 * a frame and a rotation; confirm copies the images into the app's own storage and returns them
 * with the callback_id it was started with.
 */
public class PhotoFramePicker extends Activity implements OnPhotoFrameListener {
    static final String EXTRA_PHOTOS = "photos";
    static final String EXTRA_FRAME = "frame";
    static final String EXTRA_ROTATION = "rotation";
    private static final int REQUEST_PICK_IMAGE = 1;

    PhotoFrameView photoView;
    private ViewGroup frameList;
    private long callbackId;
    private final ArrayList<Uri> images = new ArrayList<Uri>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_frame_picker);
        // -1 when the intent carries none; the value is returned unchanged and also begins every
        // copied file's name.
        callbackId = getIntent().getLongExtra("callback_id", -1);
        photoView = (PhotoFrameView) findViewById(R.id.photo);
        frameList = (ViewGroup) findViewById(R.id.frame_list);
        PickerClickListener clickListener = new PickerClickListener(this);
        int[] ids = {R.id.select_image, R.id.select_frame, R.id.confirm, R.id.header_action};
        for (int id : ids) {
            findViewById(id).setOnClickListener(clickListener);
        }
        // Thumbnails are 64 dp square, for example 128 pixels at density 2.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        TypedArray frames = getResources().obtainTypedArray(R.array.photo_frames);
        for (int i = 0; i < frames.length(); i++) {
            PhotoFrameView frameView = new PhotoFrameView(this);
            // Each thumbnail draws frame i around the empty fill, since it has no photo.
            frameView.setFrame(i);
            frameView.setOnPhotoFrameListener(this);
            frameList.addView(frameView, new LinearLayout.LayoutParams(size, size));
        }
        frames.recycle();
    }

    void selectImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Lets the picker return several images at once; they then arrive as ClipData.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.photo_frame_no_picker, Toast.LENGTH_SHORT).show();
        }
    }

    void selectFrame() {
        frameList.setVisibility(frameList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onFrameSelected(PhotoFrameView photoFrameView) {
        photoView.setFrame(photoFrameView.getFrame());
        frameList.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or unrelated result leaves the earlier selection as it was.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // A new pick replaces the whole previous selection.
        images.clear();
        ClipData clip = data.getClipData();
        // Several picks come as ClipData, while a single pick may come only through getData, so
        // both are checked.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                images.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            images.add(data.getData());
        }
        if (!images.isEmpty()) {
            // Only the first image is previewed, decoded to a size limited by 1024 pixels; all of
            // the images are copied on commit.
            photoView.setPhoto(PhotoFrameView.decodePhoto(getContentResolver(), images.get(0), 1024));
        }
    }

    void commit() {
        // With nothing picked, commit shows a message and the activity stays open.
        if (images.isEmpty()) {
            Toast.makeText(this, R.string.photo_frame_no_image, Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(getFilesDir(), "photo_frames");
        dir.mkdirs();
        ArrayList<String> paths = new ArrayList<String>();
        long now = System.currentTimeMillis();
        try {
            for (int i = 0; i < images.size(); i++) {
                // File names join callbackId, the commit time in milliseconds and the image's
                // position with underscores.
                File file = new File(dir, callbackId + "_" + now + "_" + i);
                // The path is listed before copying, so a file left half-written by a failure is
                // deleted too.
                paths.add(file.getPath());
                try (InputStream in = getContentResolver().openInputStream(images.get(i));
                        OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException | SecurityException e) {
            // Any failure undoes the whole commit: every file written so far is deleted and no
            // result is set, so the caller gets either all of the images or none.
            for (String path : paths) {
                new File(path).delete();
            }
            Toast.makeText(this, R.string.photo_frame_no_image, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putExtra("callback_id", callbackId);
        result.putStringArrayListExtra(EXTRA_PHOTOS, paths);
        result.putExtra(EXTRA_FRAME, photoView.getFrame());
        // This is the target rotation, even if its animation is still running.
        result.putExtra(EXTRA_ROTATION, photoView.getPhotoRotation());
        setResult(RESULT_OK, result);
        finish();
    }
}
