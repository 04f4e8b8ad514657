package com.miui.home.launcher;

import android.view.View;

/**
 * Hides the cling and marks it closed, in that order.
 */
class FolderClingHider implements Runnable {
    final FolderCling cling;

    FolderClingHider(FolderCling cling) {
        this.cling = cling;
    }

    @Override
    public void run() {
        // GONE rather than INVISIBLE, so the hidden cling also frees its layout space.
        this.cling.setVisibility(View.GONE);
        this.cling.opened = false;
    }
}
