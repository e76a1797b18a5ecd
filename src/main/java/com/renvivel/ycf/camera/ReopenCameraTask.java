package com.renvivel.ycf.camera;

import android.os.AsyncTask;

/**
 * Closes the camera on the thread pool and opens it again on the UI thread, so new settings
 * (sizes, focus, aspect ratio) take effect.
 */
final class ReopenCameraTask extends AsyncTask<Void, Void, Void> {
    private final CameraCtrl ctrl;

    ReopenCameraTask(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ctrl.stopCamera();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The screen may have paused meanwhile; resume() starts the camera then.
        if (ctrl.viewReady.get()) {
            ctrl.startCamera();
        }
    }
}
