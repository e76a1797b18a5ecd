package com.renvivel.ycf.activity;

import android.content.Intent;

import com.renvivel.ycf.camera.PhotoVideoModeCtrl;
import com.renvivel.ycf.video.RecordingCtrl;

/**
 * Switching to photo mode opens the photo camera in place of the video camera; not while a
 * recording is running.
 */
final class ModeChangeListener implements PhotoVideoModeCtrl.ModeChangeListener {
    private final VideoActivity activity;

    ModeChangeListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onModeChanged() {
        final RecordingCtrl.RecordingStatus status = activity.recordingCtrl.getStatus();
        if (status == RecordingCtrl.RecordingStatus.STOP || status == RecordingCtrl.RecordingStatus.UNKNOWN) {
            activity.startActivity(new Intent(activity, CameraActivity.class));
            activity.finish();
        }
    }
}
