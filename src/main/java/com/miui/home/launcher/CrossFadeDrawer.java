/*
 * Cross-fades two drawables on a Background's surface holder by reposting itself on a Handler.
 * startCrossFade cancels any pending step, stores the pair and posts the first frame. Each run
 * then raises the incoming alpha, lowers the outgoing one, repaints both plus the background's
 * overlay, and reposts until the incoming drawable is opaque. The drawables and handler are shared
 * state that is cleared at the end.
 */
package com.miui.home.launcher;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;

class CrossFadeDrawer implements Runnable {
    private int alpha;
    private Drawable fromDrawable;
    final Background background;
    private Handler mHandler;
    private Drawable toDrawable;

    CrossFadeDrawer(Background background) {
        this.background = background;
    }

    public void startCrossFade(Drawable fromDrawable, Drawable toDrawable, Handler handler) {
        // Removing pending callbacks first stops an unfinished fade from interleaving with the new
        // one.
        if (this.mHandler != null) {
            this.mHandler.removeCallbacks(this);
        }
        if (handler != null) {
            this.fromDrawable = fromDrawable;
            this.toDrawable = toDrawable;
            this.mHandler = handler;
            this.mHandler.post(this);
            this.alpha = 0;
        }
    }

    @Override
    public void run() {
        // Each step adds 51, so a fade from 0 takes five frames 90 ms apart.
        this.alpha += 51;
        // Clamping keeps the value passed to setAlpha within 0 to 255.
        this.alpha = this.alpha > 255 ? 255 : this.alpha;
        if (this.fromDrawable != null) {
            this.fromDrawable.setAlpha(255 - this.alpha);
        }
        if (this.toDrawable != null) {
            this.toDrawable.setAlpha(this.alpha);
        }
        // lockCanvas can return null when the surface is not ready; that frame is then skipped,
        // but the alpha still advances.
        Canvas canvas = this.background.getHolder().lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (this.fromDrawable != null) {
                this.fromDrawable.draw(canvas);
            }
            if (this.toDrawable != null) {
                this.toDrawable.draw(canvas);
            }
            this.background.overlay.draw(canvas);
            this.background.getHolder().unlockCanvasAndPost(canvas);
        }
        if (this.alpha < 255) {
            this.mHandler.postDelayed(this, 90);
            return;
        }
        this.mHandler = null;
        this.fromDrawable = null;
        this.toDrawable = null;
    }
}
