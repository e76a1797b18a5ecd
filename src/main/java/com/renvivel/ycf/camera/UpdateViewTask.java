package com.renvivel.ycf.camera;

/**
 * Redraws the face view after a detection change and tells its listener.
 */
final class UpdateViewTask implements Runnable {
    private final FaceDetectionView view;

    UpdateViewTask(FaceDetectionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
        if (view.viewListener != null) {
            view.viewListener.onViewUpdated();
        }
    }
}
