package com.renvivel.ycf.camera;

/**
 * Touch focus locks exposure after a successful focus; touch mode captures on a tap.
 */
final class TouchActionsCallback implements TouchActions.Listener {
    private final CameraCtrl ctrl;

    TouchActionsCallback(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onFocusStart() {
        // Exposure and white balance follow the new focus point.
        ctrl.setAutoLock(false);
    }

    @Override
    public void onFocusEnd(boolean success) {
        if (success) {
            ctrl.setAutoLock(true);
        }
    }

    @Override
    public void onTouchCapture() {
        ctrl.triggerCapture();
    }
}
