package com.renvivel.ycf.camera;

/**
 * The face view changed what it shows: the debug panel follows.
 */
final class FaceViewLayoutListener implements FaceDetectionView.FaceDetectionViewListener {
    private final CameraCtrl ctrl;

    FaceViewLayoutListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onViewUpdated() {
        ctrl.updateDebugPanel();
    }
}
