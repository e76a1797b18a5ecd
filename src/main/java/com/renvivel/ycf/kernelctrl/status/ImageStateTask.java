/*
 * Runs SessionManager.saveState for one image state and its wrapper on a background thread. The
 * boolean outcome then goes to an optional TaskHandle on the UI thread: complete on true, fail on
 * false, and cancel if the task was cancelled.
 */
package com.renvivel.ycf.kernelctrl.status;

import android.os.AsyncTask;

import com.renvivel.ycf.TaskHandle;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;

public class ImageStateTask extends AsyncTask<Void, Void, Boolean> {
    private final SessionManager kernel;
    private final ImageState imageState;
    private final ImageBufferWrapper wrapper;
    private final TaskHandle listener;

    public ImageStateTask(SessionManager kernel, ImageState state, ImageBufferWrapper wrapper, TaskHandle taskHandle) {
        this.kernel = kernel;
        this.imageState = state;
        this.wrapper = wrapper;
        this.listener = taskHandle;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The returned Boolean becomes the argument to onPostExecute; if the task is cancelled,
        // AsyncTask calls onCancelled instead.
        return kernel.saveState(imageState, this.wrapper);
    }

    @Override
    public void onCancelled(Boolean result) {
        if (listener == null) {
            return;
        }

        listener.cancel();
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (listener == null) {
            return;
        }

        if (result) {
            listener.complete();
        } else {
            listener.fail();
        }
    }
}
