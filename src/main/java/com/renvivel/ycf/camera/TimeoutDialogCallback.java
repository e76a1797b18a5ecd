package com.renvivel.ycf.camera;

/**
 * The button of the take-picture timeout message: the shot is dropped and the camera reopened.
 */
final class TimeoutDialogCallback implements Runnable {
    private final CameraCtrl ctrl;

    TimeoutDialogCallback(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void run() {
        ctrl.shotController.cancelTakeShotTask();
        ctrl.shotInProgress.set(false);
        ctrl.showBlinkIndicator(false);
        ctrl.restoreCaptureState();
        ctrl.reopenCamera();
    }
}
