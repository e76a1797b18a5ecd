package com.renvivel.ycf.camera;

import com.renvivel.ycf.R;

/**
 * Detect mode found a face: the wait ends and the shot is taken.
 */
final class DetectEndUiTask implements Runnable {
    private final CameraCtrl ctrl;

    DetectEndUiTask(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void run() {
        ctrl.shotController.cancelPending();
        ctrl.faceDetectionView.setOnDetectListener(null);
        ctrl.tipStringRes = R.string.camera_press_to_detect;
        ctrl.hideTip();
        ctrl.shotController.takeShot();
    }
}
