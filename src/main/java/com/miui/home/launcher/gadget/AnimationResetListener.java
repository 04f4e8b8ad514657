/*
 * Listener for a PageFlipper's animations that only resets the owner's animationState to 0 when an
 * animation ends; start and repeat events are ignored.
 */
package com.miui.home.launcher.gadget;

import android.view.animation.Animation;

class AnimationResetListener implements Animation.AnimationListener {
    final PageFlipper owner;

    AnimationResetListener(PageFlipper pageFlipper) {
        this.owner = pageFlipper;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.owner.animationState = 0;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
