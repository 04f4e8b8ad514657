/*
 * Animation that computes no transform itself: each frame it copies one of the FlipPage's
 * precomputed frameMatrices, picked by flipDirection and elapsed time.
 */
package com.miui.home.launcher.gadget;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class FlipPageAnimation extends Animation {
    final FlipPage flipPage;

    FlipPageAnimation(FlipPage flipPage) {
        this.flipPage = flipPage;
    }

    // Each flip direction uses its own block of 15 precomputed matrices.
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The index is min(14, (int)(15 * t)) plus 15 per direction. For example, t = 0.5 in
        // direction 2 gives 7 + 30 = 37, and t = 1.0 gives 15, clamped to 14. Directions 0 to 3
        // therefore need 60 matrices.
        switch (this.flipPage.flipDirection) {
            case 0:
                t.getMatrix().set(this.flipPage.frameMatrices[Math.min(14, (int) (15.0f * interpolatedTime))]);
                return;
            case 1:
                t.getMatrix().set(this.flipPage.frameMatrices[Math.min(14, (int) (15.0f * interpolatedTime)) + 15]);
                return;
            case 2:
                t.getMatrix().set(this.flipPage.frameMatrices[Math.min(14, (int) (15.0f * interpolatedTime)) + 30]);
                return;
            case 3:
                t.getMatrix().set(this.flipPage.frameMatrices[Math.min(14, (int) (15.0f * interpolatedTime)) + 45]);
                return;
            // Any other direction leaves the transformation matrix untouched.
            default:
                return;
        }
    }
}
