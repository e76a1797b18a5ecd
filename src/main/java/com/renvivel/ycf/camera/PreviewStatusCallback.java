package com.renvivel.ycf.camera;

/**
 * Stores how long the preview took to show and logs the launch times.
 */
final class PreviewStatusCallback implements PreviewStatusTask.Callback {
    private final CameraCtrl ctrl;

    PreviewStatusCallback(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onDone(long elapsedMillis) {
        ctrl.previewStatusTime = elapsedMillis;
        if (elapsedMillis >= 0L) {
            ctrl.logLaunchTime();
        }
    }
}
