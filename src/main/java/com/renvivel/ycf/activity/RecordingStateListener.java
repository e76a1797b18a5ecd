package com.renvivel.ycf.activity;

import com.renvivel.ycf.video.RecordingCtrl;

/**
 * While a recording runs the shared camera flag is set, so the back key is swallowed
 * (VideoActivity.onKeyUp); when the recording is finished the controls come back.
 */
final class RecordingStateListener implements RecordingCtrl.RecordingListener {
    private final VideoActivity activity;

    RecordingStateListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecordingStarted() {
        VideoActivity.setCameraFlag(true);
    }

    @Override
    public void onRecordingStopped() {
        VideoActivity.setCameraFlag(false);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onRecordingStateChanged(false);
            }
        });
    }
}
