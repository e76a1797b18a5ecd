package com.renvivel.ycf.activity;

/**
 * A paused recording is the end of the clip: the recorder is finished, which closes the output
 * file and tells the recording listener that it stopped.
 */
final class OnRecordingPaused implements Runnable {
    private final VideoActivity activity;

    OnRecordingPaused(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.recordingCtrl.finish();
    }
}
