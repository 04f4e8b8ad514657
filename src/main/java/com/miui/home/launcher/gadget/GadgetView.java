/*
 * The callbacks the launcher makes on a gadget. All of them are empty defaults, so an
 * implementation overrides only those it reacts to; onResult receives a Bundle of results.
 */
package com.miui.home.launcher.gadget;

import android.os.Bundle;

/**
 * A home-screen gadget: the launcher tells it its lifecycle and editing events. An event that a
 * gadget has nothing to do for is left to the empty default here.
 */
public interface GadgetView {
    default void onAdded() {
    }

    default void onCreate() {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onRemoved() {
    }

    default void onEnterEditing() {
    }

    default void onExitEditing() {
    }

    default void onResult(Bundle data) {
    }
}
