package com.renvivel.ycf.camera;

import android.hardware.Camera;

/**
 * Faces that keep arriving while no detector could confirm them are cleared from the view.
 */
final class ClearFacesTask implements Runnable {
    private final FaceDetectionView view;

    ClearFacesTask(FaceDetectionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.onFacesDetected((Camera.Face[]) null);
        view.invalidate();
    }
}
