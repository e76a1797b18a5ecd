package com.renvivel.ycf.camera;

final class BlinkIndicatorCallback implements BlinkAssistIndicator.Callback {
    private final CameraCtrl ctrl;

    BlinkIndicatorCallback(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Turning eye blink assist off from the indicator clears the settings and is logged.
     */
    @Override
    public void onBlinkAssistChanged(boolean on) {
        if (!on) {
            ctrl.disableEyeBlinking();
            ctrl.eyeBlinkOn = false;
            ctrl.refreshTipForMode();
        }
        ctrl.logBlinkAssist(on);
    }
}
