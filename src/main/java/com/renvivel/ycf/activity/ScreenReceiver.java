package com.renvivel.ycf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvivel.ycf.video.RecordingCtrl;

/**
 * Screen off ends a running recording, so the clip so far is kept; the hardware camera button is
 * consumed, as the camera key is (VideoActivity.onKeyDown).
 */
final class ScreenReceiver extends BroadcastReceiver {
    private final VideoActivity activity;

    ScreenReceiver(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            final RecordingCtrl.RecordingStatus status = activity.recordingCtrl.getStatus();
            if (status == RecordingCtrl.RecordingStatus.START || status == RecordingCtrl.RecordingStatus.RESUME) {
                activity.toggleRecordingState();
            }
        } else if (Intent.ACTION_CAMERA_BUTTON.equals(action)) {
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }
}
