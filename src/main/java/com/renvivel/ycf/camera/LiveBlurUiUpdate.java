package com.renvivel.ycf.camera;

/**
 * Brings the live blur button and face view in line with liveBlurOn.
 */
final class LiveBlurUiUpdate implements Runnable {
    private final CameraCtrl ctrl;

    LiveBlurUiUpdate(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void run() {
        ctrl.applyLiveBlur(ctrl.liveBlurOn);
    }
}
