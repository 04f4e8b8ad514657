/*
 * Callback notified with the PhotoFrameView whose frame was selected.
 */
package com.miui.home.launcher.gadget;

public interface OnPhotoFrameListener {
    void onFrameSelected(PhotoFrameView photoFrameView);
}
