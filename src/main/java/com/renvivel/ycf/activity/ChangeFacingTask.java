package com.renvivel.ycf.activity;

import android.os.AsyncTask;

/**
 * Closes the camera on the thread pool, then opens the camera of the other facing on the UI
 * thread. The preview stays hidden until the new camera's first frame.
 */
final class ChangeFacingTask extends AsyncTask<Void, Void, Void> {
    private final VideoActivity activity;

    ChangeFacingTask(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.stopCamera();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.facingBack = !activity.facingBack;
        activity.setPreviewVisible(false);
        if (activity.resumed.get() && activity.surfaceReady.get()) {
            activity.startCamera();
        }
    }
}
