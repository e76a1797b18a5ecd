package com.renvivel.ycf.activity;

import com.renvivel.ycf.camera.CameraUtil;
import com.renvivel.ycf.funcam.LiveRecordingFilter;

/**
 * Shows the length recorded so far in the hint of the video camera, as the recorder filter
 * writes its output.
 */
final class RecordingProgressListener implements LiveRecordingFilter.ProgressListener {
    private final VideoActivity activity;

    RecordingProgressListener(VideoActivity activity) {
        this.activity = activity;
    }

    /**
     * The recorder counts in microseconds; the hint shows milliseconds.
     */
    @Override
    public void onProgress(final long microsecond) {
        final long elapsedMillis = microsecond / 1000;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showHint(CameraUtil.formatTime(elapsedMillis));
            }
        });
    }
}
