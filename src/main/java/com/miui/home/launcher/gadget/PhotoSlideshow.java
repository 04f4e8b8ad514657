/*
 * Page flipper that shows one decoded photo per page, with every page given the frame and rotation
 * passed to setPhotos. With two or more photos it builds a PlayInfo and posts autoPlayRunnable on
 * mHandler, timed to the wall clock. paused gates that posting. setPhotos, pause and schedule each
 * remove any pending post first, so at most one is queued.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo frame gadget's photos: one photo stays, several play in turn (playInfo), each
 * step turning the page. AutoPlayTask steps it while it is not paused.
 */
class PhotoSlideshow extends PageFlipper {
    static final int PLAY_INTERVAL = 5000;
    private static final int PHOTO_SIZE = 800;

    /** The photos played in turn and the time each is shown. */
    static class PlayInfo {
        final List<String> photos;
        final int interval;

        PlayInfo(List<String> photos, int interval) {
            this.photos = photos;
            this.interval = interval;
        }

        int getInterval() {
            return interval;
        }
    }

    /**
     * Starts true, so nothing is posted before the first play().
     */
    boolean paused = true;
    PlayInfo playInfo;
    final Handler mHandler = new Handler();
    final Runnable autoPlayRunnable = new AutoPlayTask(this);
    private int currentPhoto;

    PhotoSlideshow(Context context) {
        super(context);
    }

    void setPhotos(List<String> photos, int frame, int rotation) {
        mHandler.removeCallbacks(autoPlayRunnable);
        for (int i = 0; i < getChildCount(); i++) {
            PhotoFrameView page = (PhotoFrameView) getChildAt(i);
            page.clearAnimation();
            page.setFrame(frame);
            page.setPhotoRotation(rotation, false);
        }
        currentPhoto = 0;
        getCurrentPage().setPhoto(photos.isEmpty() ? null : loadPhoto(photos.get(0)));
        // The list is copied, so later changes to the caller's list do not reach it. Fewer than
        // two photos give null, which stops all stepping.
        playInfo = photos.size() > 1 ? new PlayInfo(new ArrayList<String>(photos), PLAY_INTERVAL) : null;
        schedule();
    }

    private Bitmap loadPhoto(String path) {
        return PhotoFrameView.decodePhoto(getContext().getContentResolver(), Uri.fromFile(new File(path)),
                PHOTO_SIZE);
    }

    /** Turns to the next photo; a step is skipped while the previous page still turns. */
    void showNextPhoto() {
        if (playInfo == null || animationState != 0) {
            return;
        }
        // With three photos the index runs 1, 2, 0, 1, and flip gets that index modulo 4.
        currentPhoto = (currentPhoto + 1) % playInfo.photos.size();
        getNextPage().setPhoto(loadPhoto(playInfo.photos.get(currentPhoto)));
        flip(currentPhoto % 4);
    }

    void play() {
        paused = false;
        schedule();
    }

    void pause() {
        paused = true;
        mHandler.removeCallbacks(autoPlayRunnable);
    }

    private void schedule() {
        mHandler.removeCallbacks(autoPlayRunnable);
        if (!paused && playInfo != null) {
            int interval = playInfo.getInterval();
            // Fires at the next wall-clock multiple of interval. With interval 5000 and the clock
            // 3200 ms past such a multiple, it runs 1800 ms from now.
            mHandler.postAtTime(autoPlayRunnable,
                    SystemClock.uptimeMillis() + interval - System.currentTimeMillis() % interval);
        }
    }
}
