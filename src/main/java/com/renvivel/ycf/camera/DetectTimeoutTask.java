package com.renvivel.ycf.camera;

import com.renvivel.ycf.R;

/**
 * Detect mode found no face in time: the wait is given up and the camera is ready again.
 */
final class DetectTimeoutTask implements Runnable {
    private final CameraCtrl.ShotController shotController;

    DetectTimeoutTask(CameraCtrl.ShotController shotController) {
        this.shotController = shotController;
    }

    @Override
    public void run() {
        final CameraCtrl ctrl = shotController.owner();
        ctrl.faceDetectionView.setOnDetectListener(null);
        ctrl.shotButton.setSelected(false);
        ctrl.tipStringRes = R.string.camera_press_to_detect;
        ctrl.refreshTipForMode();
        ctrl.restoreCaptureState();
    }
}
