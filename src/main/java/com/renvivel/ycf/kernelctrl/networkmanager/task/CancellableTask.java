/*
 * Base for runnable tasks that a caller can cancel: cancel sets a thread-safe flag that
 * isCancelled reports, and each subclass must supply onError for failures.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CancellableTask implements Runnable
{

    public static final Object LOCK = new Object();

    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    public abstract void onError(TaskFailure error);

    private final Object lock;

    /**
     * lock = CancellableTask.LOCK
     */
    public CancellableTask()
    {
        this(LOCK);
    }

    public CancellableTask(Object lock)
    {
        // A null lock falls back to the shared LOCK, so this field is never null.
        this.lock = lock == null ? LOCK : lock;
    }

    public void cancel()
    {
        this.cancelled.set(true);
    }

    public final boolean isCancelled()
    {
        return this.cancelled.get();
    }

}
