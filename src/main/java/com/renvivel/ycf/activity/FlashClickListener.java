package com.renvivel.ycf.activity;

import android.hardware.Camera;
import android.view.View;

import com.renvivel.ycf.camera.CameraUtil;

/**
 * Turns the light of the video camera on or off; a video needs it lit the whole time, so "on"
 * is the torch mode.
 */
final class FlashClickListener implements View.OnClickListener {
    private final VideoActivity activity;

    FlashClickListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Camera camera = activity.camera;
        if (camera == null || !activity.flashSupported) {
            return;
        }
        final boolean on = !activity.flashOn;
        try {
            final Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            CameraUtil.setParameters(camera, parameters);
        } catch (RuntimeException e) {
            // The camera was released meanwhile.
            return;
        }
        activity.flashOn = on;
        activity.flashButton.setSelected(on);
    }
}
