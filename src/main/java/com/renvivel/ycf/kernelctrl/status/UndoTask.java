/*
 * Runs SessionManager.undo on a background thread and reports the result on the main thread.
 * onPostExecute passes the event, even null, to StatusManager, then calls the callback's onResult,
 * or onError when undo returned no event. Cancellation calls onCancel.
 */
package com.renvivel.ycf.kernelctrl.status;

import android.os.AsyncTask;

import com.renvivel.ycf.ResultCallback;

public class UndoTask extends AsyncTask<Void, Void, Boolean> {

    private final ResultCallback<ImageStateChangedEvent, Void, Void> callback;
    private final SessionManager manager;
    private ImageStateChangedEvent result;

    public UndoTask(final SessionManager manager, final ResultCallback<ImageStateChangedEvent, Void, Void> callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        result = manager.undo();
        return true;
    }

    @Override
    public void onCancelled(final Boolean parameter) {
        final ResultCallback r = this.callback;
        if (null == r) {
            return;
        }
        r.onCancel(null);
    }

    @Override
    public void onPostExecute(final Boolean parameter) {
        final ResultCallback r = this.callback;
        if (null == r) {
            return;
        }

        // Dispatch happens only when a callback is set, since a null callback returns before this
        // line.
        StatusManager.getInstance().dispatchImageState(result);

        if (null != result) {
            r.onResult(result);
        } else {
            r.onError(null);
        }
    }

}
