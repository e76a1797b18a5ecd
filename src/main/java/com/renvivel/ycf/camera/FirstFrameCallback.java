package com.renvivel.ycf.camera;

import android.hardware.Camera;

final class FirstFrameCallback implements Camera.PreviewCallback {
    private final CameraCtrl ctrl;

    FirstFrameCallback(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Registered as a one-shot callback, so it runs for the first preview frame only.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        ctrl.firstFrameTime = System.currentTimeMillis();
        ctrl.onPreviewReady();
    }
}
