package com.renvivel.ycf.camera;

import android.hardware.Camera;

final class PreviewReadyTask implements Runnable {
    private final CameraCtrl ctrl;

    PreviewReadyTask(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Runs on the UI thread after the first preview frame: the preview is shown with its effect,
     * the controls are enabled, face detection starts on the chosen path and the orientation is
     * followed.
     */
    @Override
    public void run() {
        ctrl.previewReadyTime = System.currentTimeMillis();
        final Camera camera = ctrl.camera;
        if (camera == null) {
            return;
        }
        ctrl.applyPreviewState(true);
        ctrl.restoreCaptureState();
        if (ctrl.faceDetectRunning) {
            try {
                camera.startFaceDetection();
            } catch (RuntimeException e) {
                // Already running or refused: software detection takes over.
                ctrl.faceDetectRunning = false;
                ctrl.faceDetectionView.startSoftwareDetection(camera, true);
            }
        } else {
            ctrl.faceDetectionView.startSoftwareDetection(camera, true);
        }
        ctrl.setWaveDetection(ctrl.waveMode);
        ctrl.orientationListener.enable();
        ctrl.showEyeBlinkIntro();
    }
}
