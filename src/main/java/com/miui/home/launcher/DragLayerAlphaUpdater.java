/*
 * Fades the drag layer's dropped view out as the animator's Float value runs from 0 to 1. It
 * stores 1 minus that value as dropViewAlpha, so 0.25 gives 0.75, and invalidates only the dropped
 * view's measured rectangle at dropViewPos.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;

class DragLayerAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {
    final DragLayer dragLayer;

    DragLayerAlphaUpdater(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = ((Float) animation.getAnimatedValue()).floatValue();
        this.dragLayer.dropViewAlpha = 1.0f - fraction;
        int width = this.dragLayer.dropView.getMeasuredWidth();
        int height = this.dragLayer.dropView.getMeasuredHeight();
        this.dragLayer.invalidate(this.dragLayer.dropViewPos[0], this.dragLayer.dropViewPos[1], this.dragLayer.dropViewPos[0] + width, this.dragLayer.dropViewPos[1] + height);
    }
}
