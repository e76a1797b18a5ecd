package com.renvivel.ycf.activity;

import android.os.AsyncTask;

/**
 * Lets the camera go off the UI thread while the video camera finishes, so the next screen can
 * open it at once.
 */
final class FinishTask extends AsyncTask<Void, Void, Void> {
    private final VideoActivity activity;

    FinishTask(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.stopCamera();
        return null;
    }
}
