package com.renvivel.ycf.camera;

/**
 * An advance filter was applied: the face view and live blur button follow its blur.
 */
final class AdvanceFilterUiUpdate implements Runnable {
    private final CameraCtrl ctrl;

    AdvanceFilterUiUpdate(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void run() {
        if (ctrl.faceDetectionView != null) {
            ctrl.faceDetectionView.advanceFilter = true;
        }
        ctrl.applyLiveBlur(ctrl.liveBlurOn);
    }
}
