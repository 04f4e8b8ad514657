package com.miui.home.launcher;

import android.view.MotionEvent;

/**
 * Each touch callback receives the MotionEvent together with the touch slop.
 */
public interface TouchScrollListener {
    void onTouchDown(MotionEvent ev, int slop);

    void onTouchMove(MotionEvent ev, int slop);

    void onTouchUp(MotionEvent ev, int slop);

    boolean onDropAccepted(int i, int j, int gestureInfo);

    void scrollToPreviousScreen();

    void scrollToNextScreen();

    boolean canScroll();
}
