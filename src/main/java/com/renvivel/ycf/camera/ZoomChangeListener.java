package com.renvivel.ycf.camera;

import android.hardware.Camera;

import java.util.List;
import java.util.Locale;

final class ZoomChangeListener implements CameraTouchHandler.ZoomListener {
    private final CameraCtrl ctrl;

    ZoomChangeListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Shows the zoom as a factor, for example "x1.5" for a zoom ratio of 150.
     */
    @Override
    public void onZoomChanged(int zoom) {
        final Camera camera = ctrl.camera;
        if (camera == null) {
            return;
        }
        try {
            final List<Integer> ratios = camera.getParameters().getZoomRatios();
            if (ratios != null && zoom >= 0 && zoom < ratios.size()) {
                ctrl.showGestureText(String.format(Locale.US, "x%.1f", ratios.get(zoom) / 100.0F));
            }
        } catch (RuntimeException e) {
            // The camera was released meanwhile.
        }
    }
}
