/*
 * Shared click handler of the capture mode buttons. The clicked view is compared by identity with
 * the controller's buttons, and any other view means the general mode. The mode is applied and
 * logged only when it changes, but the setting panel closes on every click.
 */
package com.renvivel.ycf.camera;

import android.view.View;

final class CaptureModeClickListener implements View.OnClickListener {
    private final CameraCtrl ctrl;

    CaptureModeClickListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onClick(View v) {
        final CameraCtrl.CaptureMode mode;
        if (v == ctrl.touchButton) {
            mode = CameraCtrl.CaptureMode.TOUCH;
        } else if (v == ctrl.waveDetectButton) {
            mode = CameraCtrl.CaptureMode.WAVE_DETECT;
        } else if (v == ctrl.detectButton) {
            mode = CameraCtrl.CaptureMode.DETECT;
        } else {
            mode = CameraCtrl.CaptureMode.GENERAL;
        }
        if (mode != ctrl.captureMode) {
            ctrl.applyCaptureMode(mode);
            ctrl.logModeChange(mode);
        }
        ctrl.setSettingPanelOpen(false);
    }
}
