/*
 * Self-rescheduling Runnable for a PhotoSlideshow. Each run shows the next photo and posts the
 * owner's autoPlayRunnable again. The chain stops when the show is paused or has no playInfo.
 */
package com.miui.home.launcher.gadget;

import android.os.SystemClock;

class AutoPlayTask implements Runnable {
    final PhotoSlideshow owner;

    AutoPlayTask(PhotoSlideshow photoSlideshow) {
        this.owner = photoSlideshow;
    }

    @Override
    public void run() {
        if (!this.owner.paused && this.owner.playInfo != null) {
            this.owner.showNextPhoto();
            // The delay is the interval minus the wall-clock remainder, so it falls in
            // 1..interval: with 5000 ms and a remainder of 1200 the next step is 3800 ms away, and
            // a remainder of 0 waits the full 5000.
            int playDuration = this.owner.playInfo.getInterval();
            // schedule the next step aligned to a multiple of the interval
            this.owner.mHandler.postAtTime(this.owner.autoPlayRunnable, SystemClock.uptimeMillis() + (playDuration - ((int) (System.currentTimeMillis() % playDuration)) % playDuration));
        }
    }
}
