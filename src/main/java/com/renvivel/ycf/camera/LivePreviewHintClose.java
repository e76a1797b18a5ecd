package com.renvivel.ycf.camera;

/**
 * The live preview hint was closed: the gesture hint follows.
 */
final class LivePreviewHintClose implements Runnable {
    private final CameraCtrl ctrl;

    LivePreviewHintClose(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void run() {
        ctrl.showGestureHint();
    }
}
