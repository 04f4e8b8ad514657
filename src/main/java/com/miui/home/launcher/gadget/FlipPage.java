/*
 * Precomputes a perspective Matrix for every frame of every direction, once per page size, so the
 * animation only has to look one up. Each matrix squeezes the page along its turning axis by the
 * cosine of the angle and adds a perspective term that makes the free edge recede. Translations
 * around it place the turn on the pivot edge. createAnimation records the direction and hands this
 * shared object to FlipPageAnimation.
 */
package com.miui.home.launcher.gadget;

import android.graphics.Matrix;
import android.view.animation.Animation;

/**
 * The page turn of the photo slideshow: the incoming page swings in about one of its edges (0
 * left, 1 right, 2 top, 3 bottom) from edge-on to flat, seen in perspective. frameMatrices holds
 * 15 frames for each of the 4 directions, in that order.
 */
class FlipPage {
    static final int FRAME_COUNT = 15;
    int flipDirection;
    final Matrix[] frameMatrices = new Matrix[4 * FRAME_COUNT];
    private int width;
    private int height;

    FlipPage() {
        for (int i = 0; i < frameMatrices.length; i++) {
            frameMatrices[i] = new Matrix();
        }
    }

    /** Computes the frames for a page of this size (once per size). */
    void setSize(int w, int h) {
        // Width and height start at 0, so the first call with a real size always computes; a
        // repeated size reuses the matrices.
        if (w == width && h == height) {
            return;
        }
        width = w;
        height = h;
        float[] values = new float[9];
        for (int direction = 0; direction < 4; direction++) {
            boolean horizontal = direction < 2;
            // The camera stands twice the turning length away from the page.
            float distance = 2f * (horizontal ? w : h);
            float pivotX = direction == 1 ? w : (horizontal ? 0 : w / 2f);
            float pivotY = direction == 3 ? h : (horizontal ? h / 2f : 0);
            float sign = (direction == 0 || direction == 2) ? 1f : -1f;
            for (int i = 0; i < FRAME_COUNT; i++) {
                // Frame i is turned 90 * (15 - i) / 15 degrees: frame 0 is edge-on at 90 degrees
                // and frame 14 is at 6 degrees.
                double angle = Math.toRadians(90.0 * (FRAME_COUNT - i) / FRAME_COUNT);
                float cos = (float) Math.cos(angle);
                // The sign makes the free edge recede in every direction. After the pre-translate,
                // that edge's coordinate is positive for directions 0 and 2 and negative for 1 and
                // 3, so its product with this term is positive and its points are divided by more
                // than 1.
                float perspective = sign * (float) Math.sin(angle) / distance;
                values[0] = horizontal ? cos : 1f;
                values[1] = 0f;
                values[2] = 0f;
                values[3] = 0f;
                values[4] = horizontal ? 1f : cos;
                values[5] = 0f;
                values[6] = horizontal ? perspective : 0f;
                values[7] = horizontal ? 0f : perspective;
                values[8] = 1f;
                // Frame i of direction d sits at d * 15 + i; for example, direction 2, frame 3 is
                // entry 33.
                Matrix m = frameMatrices[direction * FRAME_COUNT + i];
                m.setValues(values);
                m.preTranslate(-pivotX, -pivotY);
                m.postTranslate(pivotX, pivotY);
            }
        }
    }

    Animation createAnimation(int direction, long duration) {
        flipDirection = direction;
        Animation animation = new FlipPageAnimation(this);
        animation.setDuration(duration);
        return animation;
    }
}
