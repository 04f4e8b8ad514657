/*
 * Click handler shared by a PhotoFramePicker's controls; it dispatches on the clicked view's id to
 * select an image, select a frame, commit, or rotate the photo.
 */
package com.miui.home.launcher.gadget;

import android.view.View;

import com.miui.mihome.R;

class PickerClickListener implements View.OnClickListener {
    final PhotoFramePicker picker;

    PickerClickListener(PhotoFramePicker photoFramePicker) {
        this.picker = photoFramePicker;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_image:
                this.picker.selectImage();
                return;
            case R.id.select_frame:
                this.picker.selectFrame();
                return;
            case R.id.confirm:
                this.picker.commit();
                return;
            case R.id.header_action:
                // Adds 90 to the current rotation with no wrapping here, so 270 becomes 360;
                // clicks from any other id do nothing.
                this.picker.photoView.setPhotoRotation(this.picker.photoView.getPhotoRotation() + 90, true);
                return;
            default:
                return;
        }
    }
}
