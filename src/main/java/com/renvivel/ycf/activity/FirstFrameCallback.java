package com.renvivel.ycf.activity;

import android.hardware.Camera;

/**
 * Registered as a one-shot preview callback of the video camera: the preview is hidden while the
 * camera starts, and the first frame shows it again with the current effect.
 */
final class FirstFrameCallback implements Camera.PreviewCallback {
    private final VideoActivity activity;

    FirstFrameCallback(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setPreviewVisible(true);
            }
        });
    }
}
