/*
 * Each draw paints the frame drawable over the whole view. It then either fills the inner
 * rectangle with the empty colour, or draws the photo through a matrix that centres, rotates and
 * scales it to cover that rectangle, clipped to it. Rotation keeps two values: photoRotation, the
 * target reported to callers, and shownRotation, the angle drawn, which a ValueAnimator moves
 * toward the target. The class serves as the slideshow page, the picker's preview and, once it has
 * a listener, a clickable frame thumbnail.
 */
package com.miui.home.launcher.gadget;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.miui.mihome.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Draws a photo, turned by its rotation and cropped to fill, inside one of the frames of
 * R.array.photo_frames (the frame is the border around the photo).
 */
public class PhotoFrameView extends View implements View.OnClickListener {
    Bitmap photo;
    private Drawable frameDrawable;
    private int frame = -1;
    private int photoRotation;
    private float shownRotation;
    private ValueAnimator rotationAnimator;
    private OnPhotoFrameListener listener;
    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final RectF inner = new RectF();
    private final RectF bounds = new RectF();

    public PhotoFrameView(Context context) {
        this(context, null);
    }

    public PhotoFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(context.getResources().getColor(R.color.photo_frame_empty));
        setFrame(0);
    }

    /** Decodes an image scaled down so that its longer side is at most about maxSize. */
    static Bitmap decodePhoto(ContentResolver resolver, Uri uri, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size; the stream is opened again for the real
            // decode because the first one has been consumed.
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size while halving once more would still leave at least maxSize.
            // A 4000-pixel side with maxSize 1024 stops at 2, giving 2000, so an image at least
            // maxSize wide ends between maxSize and twice it.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            Log.w("PhotoFrameView", "cannot read photo " + uri, e);
            return null;
        }
    }

    public void setPhoto(Bitmap bitmap) {
        photo = bitmap;
        invalidate();
    }

    /** Selects the frame by its index in R.array.photo_frames. */
    public void setFrame(int index) {
        TypedArray frames = getResources().obtainTypedArray(R.array.photo_frames);
        // An index outside the array, -1 included, falls back to frame 0.
        if (index < 0 || index >= frames.length()) {
            index = 0;
        }
        frame = index;
        frameDrawable = frames.getDrawable(index);
        frames.recycle();
        invalidate();
    }

    public int getFrame() {
        return frame;
    }

    public int getPhotoRotation() {
        return photoRotation;
    }

    /** Turns the photo to the given degrees, gradually when animate is set. */
    public void setPhotoRotation(int degrees, boolean animate) {
        // The target is recorded at once, so getPhotoRotation reports it even while the turn is
        // still animating.
        photoRotation = degrees;
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
        if (!animate) {
            shownRotation = degrees;
            invalidate();
            return;
        }
        // Starts from the angle currently drawn, so a restart mid-turn continues without a jump.
        rotationAnimator = ValueAnimator.ofFloat(shownRotation, degrees);
        rotationAnimator.setDuration(200);
        rotationAnimator.addUpdateListener(animation -> {
            shownRotation = (Float) animation.getAnimatedValue();
            invalidate();
        });
        rotationAnimator.start();
    }

    public void setOnPhotoFrameListener(OnPhotoFrameListener l) {
        listener = l;
        // The view is clickable only while it has a listener, which keeps listener non-null in
        // onClick.
        setOnClickListener(l == null ? null : this);
    }

    @Override
    public void onClick(View v) {
        listener.onFrameSelected(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        frameDrawable.setBounds(0, 0, w, h);
        frameDrawable.draw(canvas);
        // The photo area is inset by a twelfth of the shorter side: a 120 by 120 view gets a
        // 10-pixel border and a 100 by 100 photo area.
        float border = Math.min(w, h) / 12f;
        inner.set(border, border, w - border, h - border);
        if (photo == null) {
            canvas.drawRect(inner, emptyPaint);
            return;
        }
        matrix.setTranslate(-photo.getWidth() / 2f, -photo.getHeight() / 2f);
        matrix.postRotate(shownRotation);
        bounds.set(0, 0, photo.getWidth(), photo.getHeight());
        // Measures the rotated photo's bounding box, so the scale fits what is actually drawn.
        matrix.mapRect(bounds);
        // The larger ratio covers the inner area in both directions and crops the excess. A 400 by
        // 300 photo turned 90 degrees spans 300 by 400, so in a 100 by 100 area the scale is 1/3
        // and about 33 pixels of height are clipped.
        float scale = Math.max(inner.width() / bounds.width(), inner.height() / bounds.height());
        matrix.postScale(scale, scale);
        matrix.postTranslate(inner.centerX(), inner.centerY());
        // save and restore keep this clip from affecting later drawing on the same canvas.
        canvas.save();
        canvas.clipRect(inner);
        canvas.drawBitmap(photo, matrix, photoPaint);
        canvas.restore();
    }
}
