/*
 * Runs a CancellableTask on an AsyncTask worker thread and reports the outcome through an optional
 * Callback on the main thread. Success arrives as onResult(null) and a thrown exception as
 * onError; cancellation cancels the task itself and then calls onCancel(null).
 */
package com.renvivel.ycf.kernelctrl.networkmanager;

import android.os.AsyncTask;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.kernelctrl.networkmanager.task.CancellableTask;
import com.pf.common.utility.Log;

import java.util.Arrays;

public class BackgroundTask extends AsyncTask<Void, Void, Exception> {
    private final CancellableTask task;
    private final BackgroundTask.Callback callback;

    public interface Callback extends ResultCallback<Void, Exception, Void> {

    }

    public BackgroundTask(CancellableTask task, BackgroundTask.Callback callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            task.run();
            return null;
        } catch (Exception e) {
            Log.i("BC_LOG",
                    Joiner.on("").useForNull("null")
                            .join(
                                    Arrays.asList(
                                            "Exception: ", e)));

            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception e) {
        if(e == null) {
            if(callback != null) {
                callback.onResult(null);
            }
        }else {
            if(callback != null) {
                callback.onError(e);
            }
        }
    }

    @Override
    protected void onCancelled() {
        if (task != null) {
            task.cancel();
        }
        if(callback != null) {
            callback.onCancel(null);
        }
    }
}
