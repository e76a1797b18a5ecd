package com.renvivel.ycf.camera;

final class EyeBlinkIntroCallback implements Runnable {
    private final CameraCtrl ctrl;

    EyeBlinkIntroCallback(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * After the eye blink intro closes, the gesture hint follows as it does after the other intros.
     */
    @Override
    public void run() {
        ctrl.showGestureHint();
    }
}
