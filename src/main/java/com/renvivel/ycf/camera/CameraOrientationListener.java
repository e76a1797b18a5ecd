package com.renvivel.ycf.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held and sets the picture rotation of the camera to it, once per
 * quarter turn.
 */
final class CameraOrientationListener extends OrientationEventListener {
    private final CameraCtrl ctrl;

    CameraOrientationListener(CameraCtrl ctrl, Context context, int rate) {
        super(context, rate);
        this.ctrl = ctrl;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        ctrl.currentOrientation = orientation;
        // 0..44 and 315..359 are quarter 0, 45..134 quarter 1, and so on.
        final int quarter = (orientation + 45) / 90 % 4;
        if (quarter == ctrl.rotationQuarter) {
            return;
        }
        ctrl.rotationQuarter = quarter;
        synchronized (CameraCtrl.cameraLock) {
            final Camera camera = ctrl.camera;
            if (camera == null) {
                return;
            }
            try {
                final Camera.Parameters params = camera.getParameters();
                ctrl.applyRotationFor(quarter, params);
                CameraUtil.setParameters(camera, params);
            } catch (RuntimeException e) {
                // The camera is being released.
            }
        }
    }
}
