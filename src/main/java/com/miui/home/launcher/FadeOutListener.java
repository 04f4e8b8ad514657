/*
 * Listens to a view Animation and, when it ends, sets the FolderIcon it was built with to GONE;
 * the start and repeat callbacks do nothing.
 */
package com.miui.home.launcher;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the fade-out of an emptied folder's icon (FolderIcon.removeIfEmpty): the icon, already out
 * of its cell, is hidden for good.
 */
class FadeOutListener implements Animation.AnimationListener {
    final FolderIcon icon;

    FadeOutListener(FolderIcon icon) {
        this.icon = icon;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the icon no longer takes up layout space.
        icon.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
