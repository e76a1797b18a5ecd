package com.renvivel.ycf.camera;

/**
 * Detect mode: a confirmed face ends the wait and takes the shot; a lost face waits again.
 */
final class FaceDetectedListener implements FaceDetectionView.DetectListener {
    private final CameraCtrl ctrl;

    FaceDetectedListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onDetected() {
        ctrl.onDetectEnd();
    }

    @Override
    public void onLost() {
        ctrl.onDetectStart();
    }
}
