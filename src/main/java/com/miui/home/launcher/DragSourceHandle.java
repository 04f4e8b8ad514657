package com.miui.home.launcher;

/**
 * What a drag ended on, as its sources are told in DragSource.onDropCompleted: every drop target
 * is one, and says whether it takes drops at the moment.
 */
public interface DragSourceHandle {
    /**
     * False while the target takes no drops (the drag controller then passes over it).
     */
    boolean isDropEnabled();
}
