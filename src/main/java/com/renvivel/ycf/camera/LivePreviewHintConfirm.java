package com.renvivel.ycf.camera;

/**
 * The live preview hint was accepted: live effects are turned on, then the gesture hint follows.
 */
final class LivePreviewHintConfirm implements Runnable {
    private final CameraCtrl ctrl;

    LivePreviewHintConfirm(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void run() {
        ctrl.cameraSettings.setEffectEnabled(true);
        ctrl.applyEffect(ctrl.effectParam);
        ctrl.showGestureHint();
    }
}
