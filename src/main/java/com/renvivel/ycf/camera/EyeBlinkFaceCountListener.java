package com.renvivel.ycf.camera;

final class EyeBlinkFaceCountListener implements FaceDetectionView.FaceCountListener {
    private final CameraCtrl ctrl;

    EyeBlinkFaceCountListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Runs on the detection thread. Eye blink assist is on for one face with the single option,
     * or for two or more faces with the multiple option; the tip follows on the UI thread.
     */
    @Override
    public void onFaceCountChanged(int count) {
        final boolean on = count == 1 ? ctrl.eyeBlinkSingle : count > 1 && ctrl.eyeBlinkMultiple;
        if (on != ctrl.eyeBlinkOn) {
            ctrl.eyeBlinkOn = on;
            ctrl.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ctrl.refreshTipForMode();
                }
            });
        }
    }
}
