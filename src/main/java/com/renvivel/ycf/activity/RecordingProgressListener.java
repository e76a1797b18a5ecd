package com.renvivel.ycf.activity;

import com.renvivel.ycf.camera.CameraUtil;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImageRecordingFilter;

/**
 * Shows the length recorded so far in the hint of the video camera, as the recorder filter
 * writes its output.
 */
final class RecordingProgressListener implements GPUImageRecordingFilter.OutputListener {
    private final VideoActivity activity;

    RecordingProgressListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(final long elapsedMillis) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showHint(CameraUtil.formatTime(elapsedMillis));
            }
        });
    }
}
