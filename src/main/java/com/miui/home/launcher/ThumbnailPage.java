/*
 * ThumbnailPage lays out its children in fixed-size slots, filled row by row, and optionally
 * centres the grid. Drag code in the owning ThumbnailPagedView works through it in order.
 * findIndexForDrag moves the dragged child and animates the others. findSlotIndex hands the
 * dragged child across to a neighbouring page. drop settles it. The page assumes its parent
 * scrolls horizontally and is a ThumbnailPagedView.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * One page of a ThumbnailPagedView: thumbnails in a rows x columns grid, child i in slot i (row
 * by row). During a drag the dragged child follows the finger while the others shift to make a
 * hole under it.
 */
class ThumbnailPage extends ViewGroup {
    private final int rows;
    private final int columns;
    private final int thumbnailWidth;
    private final int thumbnailHeight;
    private final boolean centerGrid;
    /**
     * The child now following the finger; follow sets it, and drop or a hand-off to another page
     * clears it.
     */
    private View draggedView;

    ThumbnailPage(Context context, int rows, int columns, int thumbnailWidth, int thumbnailHeight,
            boolean centerGrid) {
        super(context);
        this.rows = rows;
        this.columns = columns;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
        this.centerGrid = centerGrid;
    }

    private int gridLeft() {
        // Width 720 with 3 columns of 200 gives (720 - 600) / 2 = 60; a grid wider than the page
        // is pinned at 0, not given a negative offset.
        return centerGrid ? Math.max(0, (getWidth() - columns * thumbnailWidth) / 2) : 0;
    }

    private int gridTop() {
        return centerGrid ? Math.max(0, (getHeight() - rows * thumbnailHeight) / 2) : 0;
    }

    private int slotLeft(int slot) {
        // Slot 4 with 3 columns lands in column 1, row 1.
        return gridLeft() + (slot % columns) * thumbnailWidth;
    }

    private int slotTop(int slot) {
        return gridTop() + (slot / columns) * thumbnailHeight;
    }

    /** The slot under a point given in the owner's coordinates, -1 outside the grid. */
    private int slotAt(int x, int y, boolean clamp) {
        View parent = (View) getParent();
        // Pages sit side by side in a horizontally scrolled parent, so the parent's scrollX is
        // taken off the page's left; y needs no scroll correction.
        int localX = x - (getLeft() - (parent != null ? parent.getScrollX() : 0)) - gridLeft();
        int localY = y - getTop() - gridTop();
        // Negatives are caught before dividing, because integer division rounds toward zero: -50 /
        // 200 would give 0 and land in column 0.
        int col = localX < 0 ? -1 : localX / thumbnailWidth;
        int row = localY < 0 ? -1 : localY / thumbnailHeight;
        // With clamp, a point outside the grid goes to the nearest edge slot. With 4 columns, a
        // point 50 px left of the grid in row 1 gives slot 4.
        if (clamp) {
            col = Math.max(0, Math.min(col, columns - 1));
            row = Math.max(0, Math.min(row, rows - 1));
        } else if (col < 0 || col >= columns || row < 0 || row >= rows) {
            return -1;
        }
        return row * columns + col;
    }

    /** The slot of the thumbnail under a point in the owner's coordinates, or -1. */
    int itemAt(int x, int y) {
        int slot = slotAt(x, y, false);
        // A slot past the last child of a partly filled page gives -1; -1 itself is passed
        // through, since it is always below the count.
        return slot < getChildCount() ? slot : -1;
    }

    private ThumbnailPagedView owner() {
        return (ThumbnailPagedView) getParent();
    }

    /**
     * Moves the dragged thumbnail from slot to the slot under the finger (within this page's
     * thumbnails); the ones in between slide over in duration ms. Returns the new slot.
     */
    int findIndexForDrag(int duration, int slot, int x, int y) {
        int count = getChildCount();
        if (slot < 0 || slot >= count) {
            return slot;
        }
        // The target is capped at the last child, so dragging into the empty slots of a partly
        // filled page moves the thumbnail to the end.
        int target = Math.min(slotAt(x, y, true), count - 1);
        View dragged = getChildAt(slot);
        if (target != slot) {
            // Old positions are saved by the old child index; the moved array keeps the same
            // order, so each view is matched with its own earlier place.
            int[] oldLefts = new int[count];
            int[] oldTops = new int[count];
            for (int i = 0; i < count; i++) {
                oldLefts[i] = getChildAt(i).getLeft();
                oldTops[i] = getChildAt(i).getTop();
            }
            View[] moved = new View[count];
            for (int i = 0; i < count; i++) {
                moved[i] = getChildAt(i);
            }
            // Detaching and attaching again reorders the child without a full remove and add,
            // which would request a new layout.
            detachViewFromParent(slot);
            attachViewToParent(dragged, target, dragged.getLayoutParams());
            layoutChildren();
            for (int i = 0; i < count; i++) {
                View v = moved[i];
                if (v != dragged && (v.getLeft() != oldLefts[i] || v.getTop() != oldTops[i])) {
                    // Each view that moved starts at its old place and slides to its new one,
                    // which looks like a smooth shift even though the layout has already jumped.
                    Animation a = new TranslateAnimation(oldLefts[i] - v.getLeft(), 0,
                            oldTops[i] - v.getTop(), 0);
                    a.setDuration(duration);
                    a.setAnimationListener(owner().primaryAnimationListener);
                    v.startAnimation(a);
                }
            }
        }
        follow(dragged, x, y);
        return target;
    }

    /** Keeps the dragged thumbnail centred under the finger, drawn above the others. */
    private void follow(View dragged, int x, int y) {
        draggedView = dragged;
        View parent = (View) getParent();
        int localX = x - (getLeft() - (parent != null ? parent.getScrollX() : 0));
        int localY = y - getTop();
        // The view's centre is moved onto the finger: with the finger at x 300 and the child at
        // left 200 with width 100, the translation is 300 - 250 = 50.
        dragged.setTranslationX(localX - (dragged.getLeft() + dragged.getWidth() / 2));
        dragged.setTranslationY(localY - (dragged.getTop() + dragged.getHeight() / 2));
        dragged.setTranslationZ(1.0f);
        dragged.setAlpha(0.8f);
    }

    /**
     * The dragged thumbnail arrives on this page from oldPage: going forward it takes the first
     * slot and this page's first thumbnail moves to oldPage's end, going back it takes the last
     * slot and this page's last thumbnail moves to oldPage's start. Returns the slot it took.
     */
    int findSlotIndex(boolean forward, ThumbnailPage oldPage, int oldSlot) {
        // The dragged child leaves oldPage, and one boundary thumbnail of this page moves the
        // other way, so both pages keep their counts. If this page is empty, no thumbnail moves
        // and oldPage ends up one smaller.
        View dragged = oldPage.getChildAt(oldSlot);
        oldPage.removeViewInLayout(dragged);
        oldPage.draggedView = null;
        int hole;
        if (forward) {
            View first = getChildAt(0);
            if (first != null) {
                removeViewInLayout(first);
                oldPage.addViewInLayout(first, -1, first.getLayoutParams());
            }
            hole = 0;
        } else {
            View last = getChildAt(getChildCount() - 1);
            if (last != null) {
                removeViewInLayout(last);
                oldPage.addViewInLayout(last, 0, last.getLayoutParams());
            }
            // Counted after the last child was removed, so the hole is the end of the page.
            hole = getChildCount();
        }
        // This page's draggedView is not set here; the next findIndexForDrag sets it through
        // follow.
        addViewInLayout(dragged, hole, dragged.getLayoutParams());
        oldPage.layoutChildren();
        layoutChildren();
        oldPage.invalidate();
        return hole;
    }

    /** The dragged thumbnail at slot settles into it. */
    void drop(int slot) {
        // If the slot holds no child, the remembered dragged view is used instead.
        View dropped = slot >= 0 && slot < getChildCount() ? getChildAt(slot) : draggedView;
        draggedView = null;
        if (dropped == null) {
            return;
        }
        // The offset is read before the translation is cleared; the drop animation then starts
        // from it, so the thumbnail glides from the finger into its slot.
        float dx = dropped.getTranslationX();
        float dy = dropped.getTranslationY();
        dropped.setTranslationX(0);
        dropped.setTranslationY(0);
        dropped.setTranslationZ(0);
        dropped.setAlpha(1.0f);
        layoutChildren();
        if (dx != 0 || dy != 0) {
            Animation a = new TranslateAnimation(dx, 0, dy, 0);
            a.setDuration(owner().animationDuration);
            a.setAnimationListener(owner().secondaryAnimationListener);
            dropped.startAnimation(a);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The page takes the size it is offered; every child is measured at exactly one slot's
        // size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int ws = MeasureSpec.makeMeasureSpec(thumbnailWidth, MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(thumbnailHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(ws, hs);
        }
    }

    private void layoutChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children added with addViewInLayout may not have been measured, so any child not at
            // slot size is measured here before it is placed.
            if (child.getMeasuredWidth() != thumbnailWidth || child.getMeasuredHeight() != thumbnailHeight) {
                child.measure(MeasureSpec.makeMeasureSpec(thumbnailWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(thumbnailHeight, MeasureSpec.EXACTLY));
            }
            int left = slotLeft(i);
            int top = slotTop(i);
            child.layout(left, top, left + thumbnailWidth, top + thumbnailHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }
}
