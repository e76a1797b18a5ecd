/*
 * Asks SessionManager.redo for the next image-state change in the background. On the UI thread it
 * then broadcasts that change through StatusManager and hands it to the callback, reporting a null
 * event through onError and cancellation through onCancel.
 */
package com.renvivel.ycf.kernelctrl.status;

import android.os.AsyncTask;

import com.renvivel.ycf.ResultCallback;

public class LoadImageStateTask extends AsyncTask<Void, Void, Boolean> {
    private final SessionManager kernel;
    private final ResultCallback<ImageStateChangedEvent,Void,Void> callback;
    private ImageStateChangedEvent changedEvent;

    public LoadImageStateTask(SessionManager kernel, ResultCallback<ImageStateChangedEvent,Void,Void> callback) {
        this.kernel = kernel;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The event is kept in a field because doInBackground always returns true; the real
        // outcome is whether changedEvent is null.
        changedEvent = kernel.redo();
        return true;
    }

    @Override
    public void onCancelled(Boolean result) {
        if (callback == null) {
            return;
        }

        callback.onCancel(null);
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (callback == null) {
            return;
        }

        // Dispatch runs before the callback, even for a null event, but is skipped entirely when
        // no callback was given.
        StatusManager.getInstance().dispatchImageState(changedEvent);

        if (changedEvent!= null) {
            callback.onResult(changedEvent);
        } else {
            callback.onError(null);
        }
    }
}
