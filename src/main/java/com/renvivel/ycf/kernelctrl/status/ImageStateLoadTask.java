/*
 * Runs the session manager's redo step on a background thread and reports the resulting image
 * state when it finishes. doInBackground stores the redo result in a field, and notifyResult reads
 * that field later, so the result is only meaningful after execution has finished.
 */
package com.renvivel.ycf.kernelctrl.status;

import android.os.AsyncTask;

import com.renvivel.ycf.ResultCallback;

public class ImageStateLoadTask extends AsyncTask<Void, Void, Boolean> {
    private final SessionManager kernelController;
    private final ResultCallback<ImageStateChangedEvent, Void, Void> callback;
    private ImageStateChangedEvent result;

    public ImageStateLoadTask(final SessionManager kernelController, final ResultCallback<ImageStateChangedEvent, Void, Void> callback) {
        this.kernelController = kernelController;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        result = kernelController.redo();
        return true;
    }

    @Override
    public void onCancelled(final Boolean param) {
        notifyCancelled(param);
    }

    @Override
    public void onPostExecute(final Boolean param) {
        notifyResult(param);
    }

    public void notifyCancelled(final Boolean param) {
        if (callback == null) {
            return;
        }
        callback.onCancel(null);
    }

    public void notifyResult(final Boolean param) {
        if (callback == null) {
            return;
        }

        // The state is broadcast before the callback runs. This only happens when a callback
        // exists, and a null result is also dispatched before being reported as an error.
        StatusManager.getInstance().dispatchImageState(result);

        if (result != null) {
            callback.onResult(result);
        } else {
            callback.onError(null);
        }
    }
}
