/*
 * Clears the drag layer's dropped-view reference once the animation it listens to ends, so that
 * view is no longer held.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class DragLayerEndListener extends AnimatorListenerAdapter {
    final DragLayer dragLayer;

    DragLayerEndListener(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.dragLayer.dropView = null;
    }
}
