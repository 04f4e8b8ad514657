/*
 * Captures the source view into a bitmap once, at construction, then draws only that bitmap at its
 * own top-left, sized exactly to it, so later changes to the source do not show. setPaint swaps
 * the paint and requests a redraw.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The picture of the dragged view that follows the finger in the DragLayer. A paint set through
 * setPaint (the delete zone's tint) is used to draw it.
 */
public class DragView extends View {
    private final Bitmap bitmap;
    private Paint paint;

    DragView(Context context, View source) {
        super(context);
        // A source that has not been laid out has width or height 0, and createBitmap rejects zero
        // sizes, so each side is at least 1 pixel.
        int width = Math.max(1, source.getWidth());
        int height = Math.max(1, source.getHeight());
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        source.draw(new Canvas(bitmap));
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view is always exactly the bitmap's size.
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a null paint the bitmap is drawn plainly.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
    }
}
