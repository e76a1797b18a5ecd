package com.renvivel.ycf.camera;

import com.renvivel.ycf.R;

/**
 * Detect mode lost the face: the tip asks again to look at the camera.
 */
final class DetectStartUiTask implements Runnable {
    private final CameraCtrl ctrl;

    DetectStartUiTask(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void run() {
        ctrl.tipStringRes = R.string.camera_take_to_detect_face;
        ctrl.refreshTipForMode();
    }
}
