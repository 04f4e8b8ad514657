/*
 * Bundles the state of one drag so the drag controller can hand a single object to its source and
 * to every drop target. The constructor fills only source, view, itemInfo and cellInfo; dragView
 * and the x/y centre are public fields set afterwards, and x/y change from target to target.
 */
package com.miui.home.launcher;

import android.view.View;

/**
 * The item being dragged, as the drag controller hands it to sources and targets.
 */
public class DragItem {
    /** The dragged item (one field: what older code called dragInfo). */
    public ItemInfo itemInfo;
    /** The cell the drag started from (workspace drags), else null. */
    public CellInfo cellInfo;
    /** Where the drag started. */
    public DragSource source;
    /** The view that was picked up. */
    public View view;
    /** The picture following the finger in the DragLayer. */
    public DragView dragView;
    /** Centre of the drag view, in the coordinates of the drop target being told. */
    public int x;
    public int y;

    DragItem(DragSource source, View view, ItemInfo itemInfo, CellInfo cellInfo) {
        this.source = source;
        this.view = view;
        this.itemInfo = itemInfo;
        this.cellInfo = cellInfo;
    }
}
