package com.renvivel.ycf.activity;

import android.hardware.Camera;

import com.renvivel.ycf.camera.CameraTouchHandler;

import java.util.List;
import java.util.Locale;

/**
 * Pinch zoom of the video camera: the new zoom is shown as a factor in the gesture hint, for
 * example "x1.5" for a zoom ratio of 150.
 */
final class CameraGestureListener implements CameraTouchHandler.ZoomListener {
    private final VideoActivity activity;

    CameraGestureListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onZoomChanged(int zoom) {
        final Camera camera = activity.camera;
        if (camera == null) {
            return;
        }
        try {
            final List<Integer> ratios = camera.getParameters().getZoomRatios();
            if (ratios != null && zoom >= 0 && zoom < ratios.size()) {
                activity.showHint(String.format(Locale.US, "x%.1f", ratios.get(zoom) / 100.0F));
            }
        } catch (RuntimeException e) {
            // The camera was released meanwhile.
        }
    }
}
