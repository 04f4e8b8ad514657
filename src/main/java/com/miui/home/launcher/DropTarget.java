/*
 * Declares the callbacks a drop target gets during a drag: enter, over and exit as the finger
 * moves, then canAcceptDrop followed by acceptDrop on release. Through DragSourceHandle it also
 * reports whether it takes drops at all. Because getDropTarget can pass the drag on, these calls
 * may reach a target other than the one first found under the finger.
 */
package com.miui.home.launcher;

/**
 * A view a drag can be dropped on (workspace, hot seats, delete zone, folder cling, folder icon).
 * The drag controller keeps a list of them (addDropTarget); the top-most shown one whose window
 * rectangle holds the finger is asked first, and its getDropTarget may hand the drag over to
 * another target (for example the workspace to the folder icon under the finger). While a
 * target is told anything, dragItem.x/y are the centre of the drag view in that target's own
 * coordinates.
 */
public interface DropTarget extends DragSourceHandle {
    /**
     * Another target that should take this drag at its current point, or null to keep it here.
     */
    DropTarget getDropTarget(DragItem dragItem);

    /**
     * Asked on the drop, before acceptDrop; false refuses the drop and the item goes back.
     */
    boolean canAcceptDrop(DragItem dragItem);

    /**
     * Takes the dropped item; true when it was placed here.
     */
    boolean acceptDrop(DragItem dragItem);

    void onDragEnter(DragItem dragItem);

    void onDragOver(DragItem dragItem);

    void onDragExit(DragItem dragItem);
}
