/*
 * Listener for the six-image fade in a FavoriteContactsView. Images go fully opaque while fading,
 * then settle on their level alpha, and the view steps to its pending target index.
 */
package com.miui.home.launcher.gadget;

import android.view.animation.Animation;
import android.widget.ImageView;

class ImageFadeListener implements Animation.AnimationListener {
    final FavoriteContactsView owner;

    ImageFadeListener(FavoriteContactsView favoriteContactsView) {
        this.owner = favoriteContactsView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        for (int i = 0; i < 6; i++) {
            ImageView iv = (ImageView) this.owner.getChildAt(i);
            // Children share levels in pairs: children 0 and 1 use sAlphaLevels[0], 2 and 3 use
            // [1], and 4 and 5 use [2].
            iv.setAlpha((int) (255.0f * FavoriteContactsView.sAlphaLevels[i / 2]));
            iv.clearAnimation();
        }
        int changed = this.owner.targetIndex - this.owner.currentIndex;
        this.owner.setCurrentIndex(this.owner.targetIndex);
        // Prepares one more step in the same direction, so moving from 3 to 4 prepares 5; the -1
        // that follows marks no move pending.
        this.owner.prepareIndex(this.owner.targetIndex + changed);
        this.owner.targetIndex = -1;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        for (int i = 0; i < 6; i++) {
            ((ImageView) this.owner.getChildAt(i)).setAlpha(255);
        }
    }
}
