/*
 * On each animation frame it copies the animator's current value onto the launcher's screen view
 * as its alpha.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;

/**
 * Dims the desktop (screens and hot seats) behind an open folder: the animated value is the
 * desktop's alpha, 1.0 undimmed.
 */
class DimAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    private final Launcher launcher;

    DimAnimatorListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Frames that arrive before the screen view exists are skipped.
        if (launcher.screen != null) {
            // The animator must produce Float values, or this cast fails.
            launcher.screen.setAlpha(((Float) animation.getAnimatedValue()).floatValue());
        }
    }
}
