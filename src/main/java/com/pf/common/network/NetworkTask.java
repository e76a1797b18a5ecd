/*
 * Base for pool-run tasks that deliver a result through a SettableFuture and can be paused or
 * cancelled cooperatively. run calls doWork after an abort check. Subclasses call checkAborted
 * while working; it throws AbortByDoneException once the future is cancelled, or
 * AbortByPausedException while paused.
 */
package com.pf.common.network;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.objects.ObjectHelper;

abstract class NetworkTask<Result> implements Runnable {

    static final class AbortByDoneException extends AbortException {
    }

    static final class AbortByPausedException extends AbortException {
    }

    private static class AbortException extends RuntimeException {
    }

    private final SettableFuture<Result> future = SettableFuture.create();
    private final NetworkTaskManager.TaskPriority priority;

    private final long startNanos = System.nanoTime();
    private volatile boolean paused;
    private volatile boolean stopped;

    NetworkTask(NetworkTaskManager.TaskPriority priority) {
        ObjectHelper.checkNotNullWithMessage(priority, "priority must not be null");
        this.priority = priority;
    }

    final boolean setFailure(Throwable t) {
        return future.setException(t);
    }

    public final boolean cancelFuture(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * Cancellation is checked first, so a task that is both cancelled and paused aborts as done.
     */
    void checkAborted() {

        if (future.isCancelled()) {
            throw new AbortByDoneException();
        }

        if (paused) {
            throw new AbortByPausedException();
        }
    }

    protected abstract Result doWork();

    public final ListenableFuture<Result> getFuture() {
        return future;
    }

    final NetworkTaskManager.TaskPriority getPriority() {
        return priority;
    }

    final long getStartNanos() {
        return startNanos;
    }

    /**
     * Reports stopped, which run sets only after doWork has actually exited on a pause, not when a
     * pause is requested.
     */
    final boolean isPaused() {
        return stopped;
    }

    final void pause() {
        this.paused = true;
    }

    void resume() {
        this.paused = false;
        this.stopped = false;
    }

    @Override
    public final void run() {

        try {
            checkAborted();

            Result result = doWork();
            future.set(result);

        } catch (AbortByPausedException e) {

            // The future stays pending, so after resume the same task can be run again.
            stopped = true;
            // Do nothing, just stopped.

        } catch (Throwable t) {

            // This also receives AbortByDoneException; if the future was already cancelled,
            // setException has no effect.
            future.setException(t);
        }
    }
}
