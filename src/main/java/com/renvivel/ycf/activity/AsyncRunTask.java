package com.renvivel.ycf.activity;

import android.os.AsyncTask;

/**
 * Runs a piece of the video camera's work on the thread pool.
 */
final class AsyncRunTask extends AsyncTask<Void, Void, Void> {
    private final VideoActivity activity;
    private final Runnable work;

    AsyncRunTask(VideoActivity activity, Runnable work) {
        this.activity = activity;
        this.work = work;
    }

    @Override
    protected Void doInBackground(Void... params) {
        work.run();
        return null;
    }
}
