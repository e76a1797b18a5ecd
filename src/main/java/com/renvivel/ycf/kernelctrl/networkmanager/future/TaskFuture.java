package com.renvivel.ycf.kernelctrl.networkmanager.future;

import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.ycf.kernelctrl.networkmanager.DownloadingState;
import com.renvivel.ycf.kernelctrl.networkmanager.fetch.BaseFutureTask;

/**
 * A network task known by an id, whose result comes through a future and which reports its
 * progress (0..1) and downloading state while it runs.
 */
public abstract class TaskFuture<Result> extends BaseFutureTask<Result> {

    /** Hears the progress (0..1) of a task. */
    public interface ProgressListener {
        void onProgress(double progress);
    }

    private final Object id;
    private volatile ProgressListener progressListener;
    private volatile double progress;
    private volatile DownloadingState downloadingState;

    protected TaskFuture(final Object id) {
        this.id = id;
    }

    public Object getId() {
        return id;
    }

    public ListenableFuture<Result> getResultFuture() {
        return getFuture();
    }

    public void setProgressListener(final ProgressListener listener) {
        this.progressListener = listener;
    }

    public double getProgress() {
        return progress;
    }

    protected void setProgress(final double progress) {
        this.progress = progress;
        final ProgressListener listener = progressListener;
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /** Called once the result is ready, just before the future gets it (subclasses may record it). */
    protected void onFinished() {
    }

    public DownloadingState getDownloadingState() {
        return downloadingState;
    }

    protected void setDownloadingState(final DownloadingState state) {
        this.downloadingState = state;
    }
}
