/*
 * Posted with a delay while a drag hovers over the folder cling, and removed when the drag leaves.
 */
package com.miui.home.launcher;

/**
 * Runs once a drag has hovered over the open folder's cling for a moment (FolderCling posts it on
 * onDragEnter and takes it back on onDragExit): the folder closes, so the desktop under it shows
 * and takes the item being dragged out.
 */
class ShowFolderRunnable implements Runnable {
    final FolderCling cling;

    ShowFolderRunnable(FolderCling cling) {
        this.cling = cling;
    }

    @Override
    public void run() {
        // The folder may have closed between posting and running, so it is closed only if it is
        // still open.
        if (cling.isOpened()) {
            cling.launcher.closeFolder(true);
        }
    }
}
