package com.renvivel.ycf.activity;

import com.renvivel.ycf.camera.CameraCtrl;

/**
 * Runs when the camera screen's thread dies of an uncaught exception: the camera is released, so
 * it is not left locked for the next process.
 */
final class CameraActivityGuardCallback implements Runnable {
    private final CameraActivity activity;

    CameraActivityGuardCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final CameraCtrl ctrl = activity.cameraCtrl;
        if (ctrl != null) {
            ctrl.stopCamera();
        }
    }
}
