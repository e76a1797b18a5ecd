package com.renvivel.ycf.camera;

import android.hardware.Camera;
import android.view.View;

final class FlashClickListener implements View.OnClickListener {
    private final CameraCtrl ctrl;

    FlashClickListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Steps the flash mode AUTO, OFF, ON and applies it. Face features depend on the flash, so
     * the face detection path is chosen again.
     */
    @Override
    public void onClick(View v) {
        final Camera camera = ctrl.camera;
        if (camera == null || !ctrl.flashSupported) {
            return;
        }
        final CameraCtrl.FlashMode next;
        switch (ctrl.flashMode) {
            case AUTO:
                next = CameraCtrl.FlashMode.OFF;
                break;
            case OFF:
                next = CameraCtrl.FlashMode.ON;
                break;
            default:
                next = CameraCtrl.FlashMode.AUTO;
                break;
        }
        final Camera.Parameters params = camera.getParameters();
        ctrl.applyFlashMode(params, next);
        CameraUtil.setParameters(camera, params);
        ctrl.flashMode = next;
        ctrl.updateFaceDetection();
    }
}
