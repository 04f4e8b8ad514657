package com.miui.home.launcher.gadget;

import android.os.Bundle;

/**
 * A home-screen gadget: the launcher tells it its lifecycle and editing events.
 */
public interface GadgetView {
    void onAdded();

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRemoved();

    void onEnterEditing();

    void onExitEditing();

    void onResult(Bundle data);
}
