/*
 * Gives a thumbnail pager a default adapter in which every hook for the reorder drag does nothing,
 * the current position is 0, there are no animation listeners and each item's id is its position.
 */
package com.miui.home.launcher;

import android.view.animation.Animation;
import android.widget.BaseAdapter;

/**
 * The items a ThumbnailPagedView shows as thumbnails. A long-press drag reorders them: startDrag
 * and onDragEnd bracket the drag, and commitItemOrder hands over the new order, where order[i] is
 * the old position of the item now at position i.
 */
public abstract class GridAdapter extends BaseAdapter {

    /** The position whose page is shown when the thumbnails appear. */
    public int getCurrentPosition() {
        // By default the thumbnails open at the first position.
        return 0;
    }

    public void startDrag(int position) {
    }

    public void onDragEnd() {
    }

    public void commitItemOrder(int[] order) {
    }

    /** Told when the items shifting aside during a drag start and end their moves. */
    public Animation.AnimationListener getPrimaryAnimationListener() {
        return null;
    }

    /** Told when the dropped item starts and ends its move into its slot. */
    public Animation.AnimationListener getSecondaryAnimationListener() {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when the items are reordered.
        return position;
    }
}
