/*
 * Sends each click to the controller's camera facing switch; the clicked view is not used.
 */
package com.renvivel.ycf.camera;

import android.view.View;

final class FacingClickListener implements View.OnClickListener {
    private final CameraCtrl ctrl;

    FacingClickListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onClick(View v) {
        ctrl.changeCameraFacing();
    }
}
