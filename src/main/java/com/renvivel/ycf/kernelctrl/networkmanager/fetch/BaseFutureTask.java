/*
 * Base for tasks that report their outcome through a Guava SettableFuture created for each
 * instance. Failures reported by the task framework become exceptions on the future. cancel
 * cancels the future, which subclasses check to stop their work.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.fetch;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.CancellableTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;

public abstract class BaseFutureTask<Result> extends CancellableTask {

    protected final SettableFuture<Result> future;

    public BaseFutureTask() {
        // Called only for its side effect; the returned instance is not kept.
        NetworkManager.getInstance();
        future = SettableFuture.create();
    }

    @Override
    public final void onError(final TaskFailure taskFailure) {
        final Exception exception = taskFailure.getException();
        // When the failure carries no exception, a RuntimeException naming its status is used, so
        // the future still fails.
        future.setException(null != exception ? exception
                : new RuntimeException("BaseInfoTask status=" + taskFailure.getStatus()));
    }

    @Override
    public void cancel() {
        future.cancel(true);
    }

    public final ListenableFuture<Result> getFuture() {
        return future;
    }
}
