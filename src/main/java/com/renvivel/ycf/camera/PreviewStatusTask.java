package com.renvivel.ycf.camera;

import android.os.AsyncTask;

/**
 * Waits, on the thread pool, for the first preview frame after the latest resume and hands the
 * time it took (ms) to its callback on the UI thread; -1 when no frame came within 10 s.
 */
final class PreviewStatusTask extends AsyncTask<Void, Void, Long> {
    private static final long WAIT_LIMIT_MS = 10000L;
    private static final long POLL_MS = 50L;

    interface Callback {
        void onDone(long elapsedMillis);
    }

    private final CameraCtrl ctrl;
    private Callback callback;

    PreviewStatusTask(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    PreviewStatusTask start(Void param) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
        return this;
    }

    /**
     * The result is delivered on the UI thread, after this call returns there.
     */
    PreviewStatusTask whenDone(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected Long doInBackground(Void... params) {
        final long start = ctrl.resumeTime;
        final long deadline = System.currentTimeMillis() + WAIT_LIMIT_MS;
        while (!isCancelled() && System.currentTimeMillis() < deadline) {
            if (ctrl.firstFrameTime >= start && ctrl.firstFrameTime > 0L) {
                return ctrl.firstFrameTime - start;
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return -1L;
            }
        }
        return -1L;
    }

    @Override
    protected void onPostExecute(Long elapsed) {
        if (callback != null) {
            callback.onDone(elapsed);
        }
    }
}
