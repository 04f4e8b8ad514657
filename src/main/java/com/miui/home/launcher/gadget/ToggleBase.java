/*
 * Tracks a two-way setting that subclasses read through getActualState, report through
 * setCurrentState and change through requestStateChange. toggleState picks the opposite of the
 * current state, or of the last target while busy. It sends that target, or only records it if a
 * change is under way. setCurrentState ends a transition and then sends the recorded target if it
 * still differs from the reported state.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.content.Intent;

/**
 * A two-way setting that is switched asynchronously. States: 0 off, 1 on, 2 turning on,
 * 3 turning off, 4 unknown; getState reports 0, 1 or 5 (intermediate, while a change is under way
 * or the actual state is unknown). A request made during a transition is deferred until the
 * setting settles.
 */
public abstract class ToggleBase {
    /**
     * Written only by setCurrentState; read when a deferred request is replayed.
     */
    private Boolean actualState = null;
    /**
     * The last target asked for; null until the first toggleState.
     */
    private Boolean intendedState = null;
    private boolean inTransition = false;
    private boolean deferredRequest = false;

    public abstract int getActualState(Context context);

    public abstract void requestStateChange(Context context, boolean enabled);

    public abstract void onBroadcast(Context context, Intent intent);

    public final void toggleState(Context context) {
        boolean newState;
        switch (getState(context)) {
            case 0:
                newState = true;
                break;
            case 1:
                newState = false;
                break;
            default:
                // While a change is under way the target reverses: an intended on gives off, an
                // intended off gives on, and no target yet gives off.
                newState = intendedState != null && !intendedState;
                break;
        }
        intendedState = newState;
        if (inTransition) {
            deferredRequest = true;
        } else {
            // Marked before the request, so a setCurrentState made from inside requestStateChange
            // is not overwritten.
            inTransition = true;
            requestStateChange(context, newState);
        }
    }

    public final boolean isTurningOn() {
        return intendedState != null && intendedState;
    }

    public final boolean isIntermediateState() {
        return inTransition;
    }

    public final int getState(Context context) {
        if (inTransition) {
            return 5;
        }
        switch (getActualState(context)) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return 5;
        }
    }

    protected final void setCurrentState(Context context, int newState) {
        boolean wasInTransition = inTransition;
        switch (newState) {
            case 0:
                inTransition = false;
                actualState = false;
                break;
            case 1:
                inTransition = false;
                actualState = true;
                break;
            case 2:
                inTransition = true;
                actualState = false;
                break;
            case 3:
                inTransition = true;
                actualState = true;
                break;
            // State 4 and any other value change nothing.
            default:
                break;
        }
        // Example: tap to turn on, then tap again mid-change, so the intended state is now off.
        // When state 1 arrives, this sends off.
        if (wasInTransition && !inTransition && deferredRequest) {
            deferredRequest = false;
            if (intendedState != null && !intendedState.equals(actualState)) {
                inTransition = true;
                requestStateChange(context, intendedState);
            }
        }
    }
}
