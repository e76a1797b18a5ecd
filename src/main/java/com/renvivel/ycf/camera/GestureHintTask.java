package com.renvivel.ycf.camera;

import com.renvivel.ycf.R;

final class GestureHintTask implements Runnable {
    private final CameraCtrl ctrl;

    GestureHintTask(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Shows the swipe hint once: to video mode where video is supported, else the photo mode hint.
     */
    @Override
    public void run() {
        ctrl.hintShown = true;
        ctrl.showGestureText(ctrl.activity.getString(CameraUtil.isVideoSupported() ? R.string.camera_hint_video_mode : R.string.camera_hint_photo_mode));
    }
}
