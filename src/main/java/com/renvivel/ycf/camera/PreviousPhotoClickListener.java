/*
 * Opens the latest photo in the editor. The uri tag that ResumeTask set is sent as an ACTION_SEND
 * stream, with read permission granted to the editor.
 */
package com.renvivel.ycf.camera;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renvivel.ycf.activity.EditViewActivity;

final class PreviousPhotoClickListener implements View.OnClickListener {
    private final CameraCtrl ctrl;

    PreviousPhotoClickListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Opens the latest photo, which ResumeTask put on the button, in the editor.
     */
    @Override
    public void onClick(View v) {
        final Object tag = ctrl.previousPhotoButton.getTag();
        // Without a Uri tag, e.g. before ResumeTask finishes or when the store holds no image, the
        // click does nothing.
        if (tag instanceof Uri) {
            final Intent intent = new Intent(ctrl.activity, EditViewActivity.class).setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_STREAM, (Uri) tag).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ctrl.activity.startActivity(intent);
        }
    }
}
