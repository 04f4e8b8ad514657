/*
 * The result is preset to cancelled, and the picker starts only on a fresh create, not after
 * recreation; only a successful setStream reports OK.
 */
package com.android.thememanager;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the theme manager's wallpaper screen, a separate program bundled with the launcher
 * that is not rebuilt here. It asks the host's picker for an image (GET_CONTENT, image/*), sets it
 * as the wallpaper through WallpaperManager and finishes with RESULT_OK; backing out, a cancelled
 * pick or an image that cannot be read finishes with RESULT_CANCELED.
 */
public class WallpaperSettings extends Activity {
    private static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                WallpaperManager.getInstance(this).setStream(in);
                setResult(RESULT_OK);
            } catch (IOException | SecurityException e) {
                Log.w("WallpaperSettings", "cannot set the wallpaper from " + data.getData(), e);
            }
        }
        finish();
    }
}
