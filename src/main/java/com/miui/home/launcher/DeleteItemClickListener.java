/*
 * Dialog click handler that removes the stored drag item from the launcher through the delete
 * zone, passing true and ignoring the which argument.
 */
package com.miui.home.launcher;

import android.content.DialogInterface;

class DeleteItemClickListener implements DialogInterface.OnClickListener {
    final DragItem dragItem;
    final DeleteZone zone;

    DeleteItemClickListener(DeleteZone deleteZone, DragItem dragItem) {
        this.zone = deleteZone;
        this.dragItem = dragItem;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.zone.removeFromLauncher(this.dragItem, true);
    }
}
