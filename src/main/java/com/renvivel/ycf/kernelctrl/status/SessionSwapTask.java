/*
 * Saves an image state together with its render buffer through the session manager on a background
 * thread. It reports success, failure or cancellation to an optional callback. The save's boolean
 * result passes from doInBackground to onPostExecute, where notifyResult maps it to onSuccess or
 * onError.
 */
package com.renvivel.ycf.kernelctrl.status;

import android.os.AsyncTask;

import com.renvivel.ycf.TaskCallback;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;

public class SessionSwapTask extends AsyncTask<Void, Void, Boolean> {
    private final SessionManager kernelController;
    private final ImageState imageState;
    private final RenderResult imageBuffer;
    private final TaskCallback callback;

    public SessionSwapTask(final SessionManager kernelController, final ImageState imageState, final RenderResult imageBuffer, final TaskCallback callback) {
        this.kernelController = kernelController;
        this.imageState = imageState;
        this.imageBuffer = imageBuffer;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        return runSwap(params);
    }

    @Override
    public void onCancelled(final Boolean param) {
        notifyCancelled(param);
    }

    @Override
    public void onPostExecute(final Boolean param) {
        notifyResult(param);
    }

    /**
     * Because this method is protected, it can be overridden to change the save step while the
     * callback handling stays the same; the params are not used.
     */
    protected Boolean runSwap(final Void... params) {
        return kernelController.saveState(imageState, imageBuffer);
    }

    /**
     * The Boolean argument is ignored; only whether a callback exists decides if cancellation is
     * reported.
     */
    public void notifyCancelled(final Boolean param) {
        if (callback == null) {
            return;
        }
        callback.onCancel();
    }

    public void notifyResult(final Boolean param) {
        if (callback == null) {
            return;
        }

        if (param) {
            callback.onSuccess();
        } else {
            callback.onError();
        }
    }
}
