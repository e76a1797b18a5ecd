package com.renvivel.ycf.camera;

import android.view.View;

final class TouchActionHandler implements TouchActions.TouchActionListener {
    private final CameraCtrl ctrl;

    TouchActionHandler(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Runs on the wave detection thread. In wave mode a wave starts the capture, with the
     * countdown wave mode forces.
     */
    @Override
    public void onWaveDetected() {
        ctrl.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ctrl.waveMode && ctrl.captureEnabled) {
                    ctrl.setWaveTipVisible(false);
                    ctrl.waveDetectedHand.setVisibility(View.VISIBLE);
                    ctrl.waveDetectedPoint.setVisibility(View.VISIBLE);
                    ctrl.triggerCapture();
                }
            }
        });
    }
}
