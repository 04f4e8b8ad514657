/*
 * Tracks one forward-and-reverse animation through four states: 0 at rest at the start, 1 running
 * forward, 2 finished forward, and 3 running back. Progress is computed from wall-clock time only
 * when getProgress is called. That call also moves state 1 to 2, and state 3 to 0, once the time
 * is up. The animate methods start a run or turn it around, and return false for moves that do not
 * apply in the current state.
 */
package com.miui.home.launcher;

import android.view.animation.Interpolator;

public class StateAnimator {
    private int mDuration;
    private Interpolator mInterpolator;
    private long mStartTime;
    private int mState = 0;
    private boolean reversible = true;

    private void setState(int state) {
        this.mState = state;
    }

    public boolean animateForward(int duration, Interpolator interpolator) {
        float ratio;
        switch (this.mState) {
            case 0:
                this.mStartTime = System.currentTimeMillis();
                break;
            case 1:
            case 2:
                return false;
            case 3:
                // Turning a reversal around resumes from the current progress by backdating the
                // start: progress 0.4 with a duration of 300 gives a start 120 ms in the past.
                if (this.reversible) {
                    ratio = getProgress();
                    if (ratio > 0.0f) {
                        this.mStartTime = System.currentTimeMillis() - (int) (duration * ratio);
                        break;
                    } else {
                        this.mStartTime = System.currentTimeMillis();
                        break;
                    }
                }
                // A non-reversible animator ignores a forward request while it is reversing.
                return false;
            default:
                throw new RuntimeException("unknown animate state:" + this.mState);
        }
        this.mDuration = duration;
        this.mInterpolator = interpolator;
        setState(1);
        return true;
    }

    public boolean animateReverse(int duration, Interpolator interpolator) {
        float ratio;
        switch (this.mState) {
            case 0:
            case 3:
                return false;
            case 1:
                if (!this.reversible) {
                    return false;
                }
                // Backdates the reverse run so it starts from the current forward progress:
                // progress 0.75 with a duration of 400 gives a ratio of 0.25 and a start 100 ms in
                // the past, so reverse progress begins at 0.75.
                ratio = 1.0f - getProgress();
                if (ratio < 1.0f) {
                    this.mStartTime = System.currentTimeMillis() - (int) (duration * ratio);
                    break;
                }
                this.mStartTime = System.currentTimeMillis();
                break;
            case 2:
                this.mStartTime = System.currentTimeMillis();
                break;
            default:
                throw new RuntimeException("unknown animate state:" + this.mState);
        }
        this.mDuration = duration;
        this.mInterpolator = interpolator;
        setState(3);
        return true;
    }

    public void setReversible(boolean reversible) {
        this.reversible = reversible;
    }

    public int getState() {
        return this.mState;
    }

    public float getProgress() {
        float progress = 1.0f;
        float ratio;
        switch (this.mState) {
            case 0:
                return 0.0f;
            case 1:
                // Elapsed time is cut to int before dividing. A zero duration gives an infinite or
                // NaN ratio, neither of which is below 1, so the run finishes on the first poll.
                ratio = (int) (System.currentTimeMillis() - this.mStartTime) / (float) this.mDuration;
                if (ratio < 1.0f) {
                    if (this.mInterpolator != null) {
                        ratio = this.mInterpolator.getInterpolation(ratio);
                    }
                    return ratio;
                }
                setState(2);
                return 1.0f;
            case 2:
                return 1.0f;
            case 3:
                // Example without an interpolator: 50 ms into a 200 ms reversal gives 1 − 0.25 =
                // 0.75.
                float elapsed = (int) (System.currentTimeMillis() - this.mStartTime) / (float) this.mDuration;
                ratio = 1.0f - elapsed;
                if (ratio > 0.0f) {
                    if (this.mInterpolator != null) {
                        progress = 1.0f - this.mInterpolator.getInterpolation(elapsed);
                    } else {
                        progress = ratio;
                    }
                    return progress;
                }
                setState(0);
                return 0.0f;
            default:
                throw new RuntimeException("unknown animate state:" + this.mState);
        }
    }
}
