/*
 * Replaces a mutable bitmap's contents with a glow built from its shape. The alpha mask is
 * extracted and blurred outward twice, once for a wide glow and once for a thin outline. It is
 * then inverted and blurred again for an inner glow, and the three layers are painted back in two
 * colours. Blur radii are density-scaled constants picked by a thickness code. Each call reuses
 * the instance's paints and offset array, and leaves the given canvas with no bitmap.
 */
package com.miui.home.launcher;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.TableMaskFilter;

public class ShadowRenderer {
    /**
     * Radii in pixels scale with density: at density 2, blurLarge is 24 and outerBlurLarge blurs
     * by 24 px.
     */
    public static final int blurLarge = ((int) (12.0f * DisplayUtils.getDensity()));
    public static final int blurSmall = ((int) (1.0f * DisplayUtils.getDensity()));
    private static final BlurMaskFilter innerBlurMedium = new BlurMaskFilter(6.0f * DisplayUtils.getDensity(), BlurMaskFilter.Blur.NORMAL);
    private static final BlurMaskFilter innerBlurSmall = new BlurMaskFilter(4.0f * DisplayUtils.getDensity(), BlurMaskFilter.Blur.NORMAL);
    private static final BlurMaskFilter innerBlurTiny = new BlurMaskFilter(2.0f * DisplayUtils.getDensity(), BlurMaskFilter.Blur.NORMAL);
    private static final BlurMaskFilter outerBlurLarge = new BlurMaskFilter(12.0f * DisplayUtils.getDensity(), BlurMaskFilter.Blur.OUTER);
    private static final BlurMaskFilter outerBlurMedium = new BlurMaskFilter(6.0f * DisplayUtils.getDensity(), BlurMaskFilter.Blur.OUTER);
    private static final BlurMaskFilter outerBlurSmall = new BlurMaskFilter(2.0f * DisplayUtils.getDensity(), BlurMaskFilter.Blur.OUTER);
    private static final BlurMaskFilter outerBlurTiny = new BlurMaskFilter(1.0f * DisplayUtils.getDensity(), BlurMaskFilter.Blur.OUTER);
    private final Paint alphaPaint = new Paint();
    private final Paint blurPaint = new Paint();
    private final Paint drawPaint = new Paint();
    private final Paint eraserPaint = new Paint();
    private int[] offset = new int[2];
    private static final MaskFilter clipTable = TableMaskFilter.CreateClipTable(0, 200);

    ShadowRenderer() {
        this.drawPaint.setFilterBitmap(true);
        this.drawPaint.setAntiAlias(true);
        this.blurPaint.setFilterBitmap(true);
        this.blurPaint.setAntiAlias(true);
        // DST_OUT removes the destination wherever the source is opaque, so drawing with
        // eraserPaint cuts shapes out.
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.eraserPaint.setFilterBitmap(true);
        this.eraserPaint.setAntiAlias(true);
        // The default clip paint passes the source's alpha through a clip table bounded by 180 and
        // 255 before the shape is extracted.
        this.alphaPaint.setMaskFilter(TableMaskFilter.CreateClipTable(180, 255));
    }

    void drawShadow(Bitmap bitmap, Canvas canvas, int glowColor, int outlineColor) {
        // Thickness 1 selects the small blur set.
        drawShadow(bitmap, canvas, glowColor, outlineColor, 1);
    }

    void drawShadow(Bitmap bitmap, Canvas canvas, int glowColor, int outlineColor, int thickness) {
        drawShadow(bitmap, canvas, glowColor, outlineColor, this.alphaPaint, thickness);
    }

    /**
     * thickness: 0 medium, 1 small, 2 large; any other value throws. The bitmap is
     * drawn into, so it must be mutable.
     */
    void drawShadow(Bitmap bitmap, Canvas canvas, int glowColor, int outlineColor, Paint clip, int thickness) {
        // A null clip falls back to the default alpha clip set up in the constructor.
        if (clip == null) {
            clip = this.alphaPaint;
        }
        // Extraction writes the shape's offset into the shared offset array; every later step
        // works relative to textureBitmap.
        Bitmap textureBitmap = bitmap.extractAlpha(clip, this.offset);
        int[] outerBlurOffset = new int[2];
        switch (thickness) {
            case 0:
                this.blurPaint.setMaskFilter(outerBlurMedium);
                break;
            case 1:
                this.blurPaint.setMaskFilter(outerBlurSmall);
                break;
            case 2:
                this.blurPaint.setMaskFilter(outerBlurLarge);
                break;
            default:
                throw new RuntimeException("Invalid blur thickness");
        }
        // extractAlpha with a blur returns a bitmap padded for the blur, and writes the offset
        // needed to line it up with its source; the final draws use these offsets.
        Bitmap outerBlurBitmap = textureBitmap.extractAlpha(this.blurPaint, outerBlurOffset);
        int[] outlineOffset = new int[2];
        // The outline blur is finer than the outer glow: small for thickness 2, tiny for thickness
        // 0 and 1.
        if (thickness == 2) {
            this.blurPaint.setMaskFilter(outerBlurSmall);
        } else {
            this.blurPaint.setMaskFilter(outerBlurTiny);
        }
        Bitmap outlineBitmap = textureBitmap.extractAlpha(this.blurPaint, outlineOffset);
        canvas.setBitmap(textureBitmap);
        // SRC_OUT with black inverts the mask in place: pixels outside the shape become opaque and
        // pixels inside become clear.
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC_OUT);
        switch (thickness) {
            case 0:
                this.blurPaint.setMaskFilter(innerBlurSmall);
                break;
            case 1:
                this.blurPaint.setMaskFilter(innerBlurTiny);
                break;
            case 2:
                this.blurPaint.setMaskFilter(innerBlurMedium);
                break;
            default:
                throw new RuntimeException("Invalid blur thickness");
        }
        int[] blurOffset = new int[2];
        // Blurring the inverted mask spreads opacity from outside the shape into its edges.
        Bitmap blurMask = textureBitmap.extractAlpha(this.blurPaint, blurOffset);
        canvas.setBitmap(blurMask);
        // Erasing the inverted mask leaves only the blur that lies inside the shape; shifting by
        // −blurOffset undoes the padding.
        canvas.drawBitmap(textureBitmap, -blurOffset[0], -blurOffset[1], this.eraserPaint);
        // These two rectangles also clear the left and top padding strips, whose widths are the
        // negated offsets.
        canvas.drawRect(0.0f, 0.0f, -blurOffset[0], blurMask.getHeight(), this.eraserPaint);
        canvas.drawRect(0.0f, 0.0f, blurMask.getWidth(), -blurOffset[1], this.eraserPaint);
        canvas.setBitmap(bitmap);
        // The source bitmap is cleared before the layers are drawn, so its original pixels are
        // lost.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // glowColor tints the inner glow and the wide outer blur; outlineColor tints the thin
        // outline drawn last.
        this.drawPaint.setColor(glowColor);
        canvas.drawBitmap(blurMask, blurOffset[0], blurOffset[1], this.drawPaint);
        canvas.drawBitmap(outerBlurBitmap, outerBlurOffset[0], outerBlurOffset[1], this.drawPaint);
        this.drawPaint.setColor(outlineColor);
        canvas.drawBitmap(outlineBitmap, outlineOffset[0], outlineOffset[1], this.drawPaint);
        // Detaching the bitmap leaves the caller's canvas without a target, and all four temporary
        // bitmaps are recycled.
        canvas.setBitmap(null);
        outlineBitmap.recycle();
        outerBlurBitmap.recycle();
        blurMask.recycle();
        textureBitmap.recycle();
    }
}
