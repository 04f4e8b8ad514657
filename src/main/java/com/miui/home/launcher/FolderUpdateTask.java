/*
 * Runnable wrapper that calls updateFolder on the folder given at construction.
 */
package com.miui.home.launcher;

class FolderUpdateTask implements Runnable {
    final Folder folder;

    FolderUpdateTask(Folder folder) {
        this.folder = folder;
    }

    public void run() {
        this.folder.updateFolder();
    }
}
