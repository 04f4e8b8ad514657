/*
 * One listener serves both buttons by reading the view's detailMode. In compact mode it shows the
 * overlay; in detail mode it dismisses whatever overlay overlayRef still returns, and if there is
 * none it does nothing.
 */
package com.miui.home.launcher.gadget;

import android.view.View;

/**
 * The compact view's expand button opens the overlay; the detail view's collapse button closes it.
 */
class ExpandClickListener implements View.OnClickListener {
    private final QuickSwitchView view;

    ExpandClickListener(QuickSwitchView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (!view.detailMode) {
            view.showOverlay();
            return;
        }
        QuickSwitchOverlay overlay = view.overlayRef == null ? null : (QuickSwitchOverlay) view.overlayRef.get();
        if (overlay != null) {
            overlay.dismiss();
        }
    }
}
