package com.renvivel.ycf.camera;

import android.os.AsyncTask;

/**
 * Closes the camera on the thread pool, then opens the camera of the other facing on the UI
 * thread and rebuilds the effect chain for it.
 */
final class SwitchCameraTask extends AsyncTask<Void, Void, Void> {
    private final CameraCtrl ctrl;

    SwitchCameraTask(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ctrl.stopCamera();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        ctrl.facingBack = !ctrl.facingBack;
        ctrl.cameraSettings.setFacingBack(ctrl.facingBack);
        // Exposure and live blur are set up again for the new camera by applyEffect().
        ctrl.removeBlurParams();
        if (ctrl.viewReady.get()) {
            ctrl.startCamera();
            ctrl.applyEffect(ctrl.effectParam);
        }
    }
}
