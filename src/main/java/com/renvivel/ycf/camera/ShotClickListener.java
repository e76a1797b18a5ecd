package com.renvivel.ycf.camera;

import android.view.View;

import com.renvivel.ycf.R;

final class ShotClickListener implements View.OnClickListener {
    private final CameraCtrl ctrl;

    ShotClickListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Starts a capture; a second press while a countdown or a face wait runs cancels it.
     */
    @Override
    public void onClick(View v) {
        if (ctrl.shotButton.isSelected() && !ctrl.shotInProgress.get()) {
            ctrl.shotController.cancelPending();
            ctrl.faceDetectionView.setOnDetectListener(null);
            ctrl.shotButton.setSelected(false);
            ctrl.tipStringRes = R.string.camera_press_to_detect;
            ctrl.refreshTipForMode();
            ctrl.restoreCaptureState();
            return;
        }
        ctrl.triggerCapture();
    }
}
