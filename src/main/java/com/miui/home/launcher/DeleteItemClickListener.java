package com.miui.home.launcher;

import android.content.DialogInterface;

class DeleteItemClickListener implements DialogInterface.OnClickListener {
    final DragItem itemInfo;
    final DeleteZone zone;

    DeleteItemClickListener(DeleteZone deleteZone, DragItem itemInfo) {
        this.zone = deleteZone;
        this.itemInfo = itemInfo;
    }

    /**
     * Any button removes the item, because which is ignored; the flag passed is always true.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.zone.removeFromLauncher(this.itemInfo, true);
    }
}
