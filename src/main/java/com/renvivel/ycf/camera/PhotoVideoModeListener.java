package com.renvivel.ycf.camera;

import android.content.Intent;

import com.renvivel.ycf.activity.VideoActivity;

final class PhotoVideoModeListener implements PhotoVideoModeCtrl.ModeChangeListener {
    private final CameraCtrl ctrl;

    PhotoVideoModeListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Switching to video opens the video camera in place of this screen.
     */
    @Override
    public void onModeChanged() {
        if (ctrl.captureEnabled) {
            ctrl.activity.startActivity(new Intent(ctrl.activity, VideoActivity.class));
            ctrl.activity.finish();
        }
    }
}
