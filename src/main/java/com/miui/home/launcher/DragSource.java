/*
 * Declares what the drag controller asks of the places drags start from: two result codes passed
 * back to onDropCompleted, notices of a drag's start and end, and two yes-or-no questions, one
 * about removal and one about taking drops back.
 */
package com.miui.home.launcher;

/**
 * Where a drag starts (workspace, hot seats, folder, widget strip), and who hears of drags: the
 * sources registered with DragController.addDragSource are told when any drag starts
 * (animateDragStart) and ends (onDropCompleted); the drag's own source is told its end too.
 */
public interface DragSource {
    /** onDropCompleted's dropAction: no target took the item, it goes back where it came from. */
    int DROP_REFUSED = 0;
    /** onDropCompleted's dropAction: the target took the item. */
    int DROP_ACCEPTED = 1;

    /**
     * An implementation may do nothing here; Folder leaves it empty.
     */
    void animateDragStart();

    /**
     * target is the drop target the drag ended on (null if none); dropAction is DROP_REFUSED or
     * DROP_ACCEPTED.
     */
    void onDropCompleted(DragSourceHandle target, ItemInfo itemInfo, int dropAction);

    /**
     * Whether the dragged item may be removed (dropped on the delete zone).
     */
    boolean isRemovable(DragItem dragItem);

    /**
     * Whether this source also takes drops back.
     */
    boolean acceptsDrops();
}
