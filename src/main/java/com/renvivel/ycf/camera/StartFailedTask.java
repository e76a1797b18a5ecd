package com.renvivel.ycf.camera;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;

/**
 * The camera could not be started: the failure message is shown, and its button leaves the screen.
 */
final class StartFailedTask implements Runnable {
    private final CameraCtrl ctrl;

    StartFailedTask(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void run() {
        Globals.getInstance().getDialogUtils().showOkMessageRes(ctrl.activity, R.string.camera_open_failed, new OpenFailedCallback(ctrl));
    }
}
