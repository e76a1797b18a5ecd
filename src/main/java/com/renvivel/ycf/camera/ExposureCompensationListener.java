/*
 * Seek bar listener that sends each progress change straight to the camera as hardware exposure
 * compensation. It reads ctrl.camera once under CameraCtrl.cameraLock and updates it there.
 */
package com.renvivel.ycf.camera;

import android.hardware.Camera;
import android.widget.SeekBar;

final class ExposureCompensationListener implements SeekBar.OnSeekBarChangeListener {
    private final CameraCtrl ctrl;

    ExposureCompensationListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * The bar starts at 0 for the lowest compensation, so exposureMin is added back.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A null camera leaves nothing to update.
        synchronized (CameraCtrl.cameraLock) {
            final Camera camera = ctrl.camera;
            if (camera == null) {
                return;
            }
            try {
                final Camera.Parameters params = camera.getParameters();
                // For example, with exposureMin -12, progress 0 sets -12 and progress 12 sets 0.
                params.setExposureCompensation(progress + ctrl.exposureMin);
                CameraUtil.setParameters(camera, params);
            } catch (RuntimeException e) {
                // The camera is being released.
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
