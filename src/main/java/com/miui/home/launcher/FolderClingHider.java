package com.miui.home.launcher;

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
        // 8 is View.GONE, so the hidden cling also frees its layout space.
        this.cling.setVisibility(8);
        this.cling.opened = false;
    }
}
