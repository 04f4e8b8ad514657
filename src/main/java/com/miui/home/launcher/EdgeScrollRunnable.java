/*
 * Runs one page turn on a PagedScrollView in the direction set beforehand, then sets the view's
 * edgeScrollState back to 0.
 */
package com.miui.home.launcher;

/**
 * Posted by PagedScrollView while a dragged item hovers at an edge: turns one page toward that
 * edge (direction 0 left, 1 right) and lets the next edge hover schedule another turn.
 */
class EdgeScrollRunnable implements Runnable {
    private final PagedScrollView view;
    /**
     * Read only when the runnable runs, so setDirection must come before posting; any value other
     * than 0 scrolls forward.
     */
    private int direction;

    EdgeScrollRunnable(PagedScrollView view) {
        this.view = view;
    }

    void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void run() {
        if (direction == 0) {
            view.scrollToPreviousScreen();
        } else {
            view.scrollToNextScreen();
        }
        view.edgeScrollState = 0;
    }
}
