package com.renvivel.ycf.camera;

/**
 * The button of the open-failure message: leaves the camera screen.
 */
final class OpenFailedCallback implements Runnable {
    private final CameraCtrl ctrl;

    OpenFailedCallback(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void run() {
        ctrl.requestExit();
    }
}
