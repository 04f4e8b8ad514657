/*
 * Derives title-texture text metrics from the display density: a white, anti-aliased,
 * default-typeface paint at 13 dp, the text width left after padding, the baseline and height from
 * font metrics, and a texture size requested for twice the text height. Everything is computed
 * once in the constructor and held in final fields.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;

class TitleTextureLayout {
    private final int boundsWidth;
    private final int densityDpi;
    private final RectF textBounds = new RectF();
    private final int textHeight;
    private final int textLeft;
    private final TextPaint textPaint;
    private final int textureWidth;
    private final float textWidth;
    private final int textBaseline;

    TitleTextureLayout(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float density = dm.density;
        densityDpi = dm.densityDpi;
        float textureWidth = res.getDimension(com.miui.mihome.R.dimen.title_texture_width);
        this.textBounds.left = 0.0f;
        this.textBounds.top = 0.0f;
        this.textBounds.right = (int) textureWidth;
        // Removes 2 dp on each side: a width of 200 px at density 2 leaves 192.
        this.textWidth = (textureWidth - (2.0f * density)) - (2.0f * density);
        TextPaint tp = new TextPaint();
        tp.setTypeface(Typeface.DEFAULT);
        tp.setTextSize(13.0f * density);
        tp.setColor(Color.WHITE);
        tp.setAntiAlias(true);
        // ascent is negative, so negating it gives the distance above the baseline.
        float top = -tp.ascent();
        float bottom = tp.descent();
        float y = 0.0f + top;
        this.textLeft = (int) (0.0f + 0.5f);
        // Adding 0.5 before truncating rounds to the nearest integer: an ascent of -24.2 and a
        // descent of 6.4 give baseline 24 and height 31.
        this.textBaseline = (int) (y + 0.5f);
        this.textHeight = (int) ((y + bottom) + 0.5f);
        this.boundsWidth = (int) (this.textBounds.width() + 0.5f);
        this.textureWidth = Utilities.computeTextureSize((int) (this.textHeight * 2 + 0.5f));
        this.textBounds.offsetTo((this.boundsWidth - this.textBounds.width()) / 2.0f, 0.0f);
        this.textPaint = tp;
    }
}
