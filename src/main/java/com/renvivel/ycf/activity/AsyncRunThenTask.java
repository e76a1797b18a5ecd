package com.renvivel.ycf.activity;

import android.os.AsyncTask;

/**
 * Runs a piece of the video camera's work on the thread pool, then brings the screen's controls
 * back on the UI thread.
 */
final class AsyncRunThenTask extends AsyncTask<Void, Void, Void> {
    private final VideoActivity activity;
    private final Runnable work;

    AsyncRunThenTask(VideoActivity activity, Runnable work) {
        this.activity = activity;
        this.work = work;
    }

    @Override
    protected Void doInBackground(Void... params) {
        work.run();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.onRecordingStateChanged(false);
    }
}
