/*
 * Holds two PhotoFrameView children that fill it; the later child draws on top, so index 1 is the
 * current page and index 0 the next. flip swaps them by moving the next page to the end of the
 * child list. Then, when the view has a size, it sizes the shared FlipPage, builds the animation
 * for the direction and runs it on the page now on top.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Two stacked photo pages; a flip fills the page underneath, brings it to the front and turns it
 * in with a FlipPage animation. animationState is 1 while a page turns, 0 otherwise.
 */
class PageFlipper extends FrameLayout {
    static final long FLIP_DURATION = 600;
    int animationState;
    private final FlipPage flipPage = new FlipPage();

    PageFlipper(Context context) {
        super(context);
        addView(new PhotoFrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new PhotoFrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The page on top. */
    PhotoFrameView getCurrentPage() {
        return (PhotoFrameView) getChildAt(1);
    }

    /** The page underneath, which the next flip shows. */
    PhotoFrameView getNextPage() {
        return (PhotoFrameView) getChildAt(0);
    }

    void flip(int direction) {
        View next = getNextPage();
        next.bringToFront();
        // A flip before layout still swaps the pages, but without the turn.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        flipPage.setSize(getWidth(), getHeight());
        Animation animation = flipPage.createAnimation(direction, FLIP_DURATION);
        animation.setAnimationListener(new AnimationResetListener(this));
        animationState = 1;
        next.startAnimation(animation);
    }
}
