/*
 * Animates a dropped view across the drag layer. For each Float value from the animator it moves
 * dropViewPos between the top-left corners of two rectangles, scales from 1 toward finalScale, and
 * blends alpha from initAlpha to finalAlpha. The results go into the drag layer's shared fields
 * for its drawing code to use.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Interpolator;

class DragLayerMoveUpdater implements ValueAnimator.AnimatorUpdateListener {
    final Interpolator alphaInterpolator;
    final Interpolator motionInterpolator;
    final Rect from;
    final Rect to;
    final float finalScale;
    final float finalAlpha;
    final DragLayer dragLayer;
    final float initAlpha;
    final View view;

    DragLayerMoveUpdater(DragLayer dragLayer, View view, Interpolator alphaInterpolator, Interpolator motionInterpolator, Rect from, Rect to, float finalScale, float finalAlpha, float initAlpha) {
        this.dragLayer = dragLayer;
        this.view = view;
        this.alphaInterpolator = alphaInterpolator;
        this.motionInterpolator = motionInterpolator;
        this.from = from;
        this.to = to;
        this.finalScale = finalScale;
        this.finalAlpha = finalAlpha;
        this.initAlpha = initAlpha;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float dt = ((Float) animation.getAnimatedValue()).floatValue();
        int width = this.view.getMeasuredWidth();
        int height = this.view.getMeasuredHeight();
        // Invalidating the old rectangle before moving, and the new one afterwards, repaints both
        // where the view was and where it now is.
        this.dragLayer.invalidate(this.dragLayer.dropViewPos[0], this.dragLayer.dropViewPos[1], this.dragLayer.dropViewPos[0] + width, this.dragLayer.dropViewPos[1] + height);
        // A null interpolator means linear progress: the raw animated value is used as it is.
        float alphaProgress = this.alphaInterpolator == null ? dt : this.alphaInterpolator.getInterpolation(dt);
        float pos = this.motionInterpolator == null ? dt : this.motionInterpolator.getInterpolation(dt);
        // Example: from.left 100, to.left 300 and pos 0.5 give 100 + round(200 × 0.5) = 200.
        this.dragLayer.dropViewPos[0] = this.from.left + Math.round((this.to.left - this.from.left) * pos);
        this.dragLayer.dropViewPos[1] = this.from.top + Math.round((this.to.top - this.from.top) * pos);
        // Scale uses the raw value, not either interpolator: with finalScale 0.5 at dt 0.4, the
        // result is 0.6 + 0.2 = 0.8.
        this.dragLayer.dropViewScale = ((1.0f - dt) * 1.0f) + (this.finalScale * dt);
        this.dragLayer.dropViewAlpha = (this.finalAlpha * alphaProgress) + ((1.0f - alphaProgress) * this.initAlpha);
        this.dragLayer.invalidate(this.dragLayer.dropViewPos[0], this.dragLayer.dropViewPos[1], width + this.dragLayer.dropViewPos[0], height + this.dragLayer.dropViewPos[1]);
    }
}
