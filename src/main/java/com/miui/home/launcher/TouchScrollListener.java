package com.miui.home.launcher;

import android.view.MotionEvent;

/**
 * Each touch callback receives the MotionEvent together with an int that PagedScrollView names
 * mSlop.
 */
public interface TouchScrollListener {
    void onTouchDown(MotionEvent motionEvent, int i);

    void onTouchMove(MotionEvent motionEvent, int i);

    void onTouchUp(MotionEvent motionEvent, int i);

    boolean onDropAccepted(int i, int j, int gestureInfo);

    void scrollToPreviousScreen();

    void scrollToNextScreen();

    boolean canScroll();
}
