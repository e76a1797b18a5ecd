/*
 * Runs submitted tasks one at a time, in submission order, on a single worker thread fed by an
 * unbounded queue. submit wraps each task in a TaskFuture, which is both the Runnable the pool
 * runs and the Future handed back. The same object is passed to the task as its handle. After the
 * task, the worker marks the future done, wakes any threads blocked in get and then calls the
 * completion listener if one is set.
 */
package com.renvivel.ycf.utility;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private int corePoolSize = 1;
    private ThreadPoolExecutor executor;
    private int keepAliveSeconds = 5;
    private int maximumPoolSize = 1;

    /**
     * Task executor
     */
    public TaskExecutor() {
        // Core and maximum size are both 1, so no extra threads are ever created for the
        // keep-alive time to apply to, and tasks never overlap.
        this.executor = new ThreadPoolExecutor(
                this.corePoolSize,
                this.maximumPoolSize,
                this.keepAliveSeconds,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
    }

    public void shutdown() {
        this.executor.shutdown();
    }

    public <T> Future<T> submit(final Task<T> task) {
        final TaskFuture<T> future = new TaskFuture<T>(task);
        this.executor.execute(future);

        return future;
    }

    public interface Task<T> {
        public T execute(final TaskHandle handle);
    }

    public interface TaskHandle {

    }

    public interface OnCompleteListener<T> {
        public void onComplete(final Future<T> task);
    }

    public class TaskFuture<T> implements Runnable, Future<T>, TaskHandle {
        private T result = null;
        private volatile boolean done = false;
        private boolean cancelled = false;
        private Task<T> task;

        public TaskFuture(final Task<T> newTask) {
            this.task = newTask;
        }

        @Override
        public boolean cancel(final boolean mayInterruptIfRunning) {
            // Only sets the flag, which run() reads once before calling the task.
            synchronized (this) {
                this.cancelled = true;
                return true;
            }
        }

        @Override
        public T get() {
            synchronized (this) {
                // Looping on done covers spurious wakeups and swallowed interrupts. The result is
                // then visible to this thread, because it was written before the volatile done
                // flag under the same lock.
                while (!done) {
                    try {
                        this.wait();
                    } catch (Exception ex) {
                        // keep waiting until the task is done
                    }
                }
            }

            return this.result;
        }

        @Override
        public T get(long timeout, TimeUnit unit) {
            // not implemented
            return null;
        }

        @Override
        public boolean isCancelled() {
            return this.cancelled;
        }

        @Override
        public boolean isDone() {
            return this.done;
        }

        @Override
        public void run() {
            boolean cancelledBeforeStart;
            synchronized (this) {
                cancelledBeforeStart = this.cancelled;
            }
            try {
                if (!cancelledBeforeStart) {
                    this.result = task.execute(this);
                }
            } finally {
                // done is set in finally, so get() returns even when the task throws or was
                // cancelled. In those cases result stays null.
                synchronized (this) {
                    this.done = true;
                    this.notifyAll();
                }
            }

            if (this.completionListener != null) {
                this.completionListener.onComplete(this);
            }
        }

        private OnCompleteListener<T> completionListener = null;
    }
}
