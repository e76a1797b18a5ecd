package com.renvivel.ycf.camera;

import android.hardware.Camera;
import android.os.AsyncTask;

import com.pf.common.utility.Log;

/**
 * Asks the camera for one picture, on the thread pool. The shutter plays the shutter sound; the
 * JPEG goes to the controller's picture callback.
 */
final class TakeShotTask extends AsyncTask<Void, Void, Void> {
    // Take picture timeout message
    private static final int TAKE_PICTURE_TIMEOUT = 315521465;
    private final CameraCtrl.ShotController shotController;
    private final CameraCtrl ctrl;
    /**
     * Whether the camera accepted the request; written in the background, read in onPostExecute.
     */
    private volatile boolean taken;

    TakeShotTask(CameraCtrl.ShotController shotController) {
        this.shotController = shotController;
        this.ctrl = shotController.owner();
    }

    @Override
    protected Void doInBackground(Void... params) {
        synchronized (CameraCtrl.cameraLock) {
            final Camera camera = ctrl.camera;
            if (camera == null || isCancelled()) {
                return null;
            }
            try {
                camera.takePicture(new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {
                        ctrl.feedbackHelper.playShutter();
                    }
                }, null, ctrl.pictureCallback);
                taken = true;
            } catch (RuntimeException e) {
                Log.e("BC_LOG", "TakeShotTask: takePicture failed " + e);
            }
            return null;
        }
    }

    /**
     * A refused request ends the capture at once instead of waiting for the timeout.
     */
    @Override
    protected void onPostExecute(Void result) {
        if (!taken) {
            ctrl.handler.removeMessages(TAKE_PICTURE_TIMEOUT);
            ctrl.remainingShots.set(0);
            synchronized (ctrl.shotInProgress) {
                ctrl.shotInProgress.set(false);
            }
            ctrl.shotButton.setSelected(false);
            ctrl.showBlinkIndicator(false);
            ctrl.restoreCaptureState();
        }
    }
}
