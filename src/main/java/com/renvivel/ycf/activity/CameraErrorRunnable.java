package com.renvivel.ycf.activity;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;

/**
 * The camera could not be opened: the user is told so, and OK leaves the video camera.
 */
final class CameraErrorRunnable implements Runnable {
    private final VideoActivity activity;

    CameraErrorRunnable(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        Globals.getInstance().getDialogUtils().showOkMessageRes(activity, R.string.camera_open_failed, new Runnable() {
            @Override
            public void run() {
                activity.onPanelRefresh();
            }
        });
    }
}
