/*
 * Passes a tap on the back control to the camera controller's exit request.
 */
package com.renvivel.ycf.camera;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private final CameraCtrl ctrl;

    BackClickListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onClick(View v) {
        ctrl.requestExit();
    }
}
