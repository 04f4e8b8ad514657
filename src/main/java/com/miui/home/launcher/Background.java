/*
 * Owns a translucent surface and three mutated drawables, and records which of the editing or
 * preview backgrounds is current. Every show or hide hands the old and the new drawable to the
 * CrossFadeDrawer along with a main-thread handler. A hide only fades out when its own background
 * is the one showing, so hiding the editing background while the preview shows changes nothing. A
 * surface size change resizes all three drawables and redraws, and losing the surface ends any
 * fade.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.miui.mihome.R;

/**
 * The surface behind the screens: clear over the wallpaper in the normal state, the editing or
 * the preview background otherwise, cross-faded by a CrossFadeDrawer, with the overlay on top.
 */
public class Background extends SurfaceView implements SurfaceHolder.Callback {
    final Drawable overlay;
    final Drawable editingBackground;
    final Drawable previewBackground;
    /** The background shown now, null for none. */
    Drawable current;
    private final CrossFadeDrawer crossFader = new CrossFadeDrawer(this);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Background(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mutate gives each drawable its own state, so the bounds set here do not reach other
        // users of the same resource.
        overlay = context.getResources().getDrawable(R.drawable.background_overlay).mutate();
        editingBackground = context.getResources().getDrawable(R.drawable.editing_background).mutate();
        previewBackground = context.getResources().getDrawable(R.drawable.preview_background).mutate();
        // TRANSLUCENT lets the wallpaper show through wherever nothing is drawn.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    private void fadeTo(Drawable to) {
        Drawable from = current;
        // current is updated at once, so a call made during a fade starts from this target rather
        // than from what is on screen.
        current = to;
        crossFader.startCrossFade(from, to, handler);
    }

    public void showEditingBackground() {
        fadeTo(editingBackground);
    }

    public void hideEditingBackground() {
        if (current == editingBackground) {
            fadeTo(null);
        }
    }

    public void showPreviewBackground() {
        fadeTo(previewBackground);
    }

    public void hidePreviewBackground() {
        if (current == previewBackground) {
            fadeTo(null);
        }
    }

    /** Draws the current state again, e.g. once the surface exists or the wallpaper changed. */
    void redraw() {
        // Fading from null to current repaints the current state with no outgoing image.
        crossFader.startCrossFade(null, current, handler);
    }

    private void setBounds(int width, int height) {
        overlay.setBounds(0, 0, width, height);
        editingBackground.setBounds(0, 0, width, height);
        previewBackground.setBounds(0, 0, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setBounds(w, h);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        setBounds(width, height);
        redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Passes no drawables and no handler, as the surface to draw on is gone.
        crossFader.startCrossFade(null, null, null);
    }
}
