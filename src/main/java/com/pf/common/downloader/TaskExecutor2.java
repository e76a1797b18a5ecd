/*
 * A fixed-size thread pool whose work queue is a PriorityTaskQueue, which decides which task each
 * worker takes next. beforeExecute and afterExecute keep an identity set of the tasks now running,
 * always under the queue's monitor, so that set and the queue contents change together with
 * rekeying and cancelling. A task that ends up suspended when its run returns is put back on the
 * queue so it can resume later. The key, priority and cancel operations hand the running set to
 * the queue, and the submit paths are rejected so that only execute() with Task instances is used.
 */
package com.pf.common.downloader;

import com.pf.common.objects.ObjectHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Task executor that resumes previously interrupted tasks.
 *
 * @see PriorityTaskQueue
 */
final class TaskExecutor2 extends ThreadPoolExecutor {

    private final PriorityTaskQueue queue;
    /**
     * An identity-based set, so each task instance is tracked separately whatever its equals does;
     * every access happens inside synchronized (queue).
     */
    private final Set<Runnable>     runningTasks =
            Collections.newSetFromMap(new IdentityHashMap<Runnable, Boolean>());

    private TaskExecutor2(int poolSize, PriorityTaskQueue workQueue, ThreadFactory threadFactory) {
        // Core and maximum sizes are equal with a zero keep-alive time, giving a fixed number of
        // threads.
        super(poolSize, poolSize,
              0L, TimeUnit.MILLISECONDS,
              workQueue, threadFactory);
        queue = workQueue;
    }

    static TaskExecutor2 create(final int queueCapacity, final ThreadFactory threadFactory) {
        PriorityTaskQueue queue = new PriorityTaskQueue(queueCapacity);
        // The queue capacity is used both as the pool's thread count and as the size of the
        // bounded queue.
        return new TaskExecutor2(queueCapacity, queue, threadFactory);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        synchronized (queue) {
            runningTasks.remove(r);
            // Resume paused tasks
            Task task = (Task)r;
            // A task paused by rekeyTasks is put back via add, which also wakes a waiting worker.
            if (task.isSuspended()) {
                queue.add(task);
            }
        }
    }

    @Override
    public PriorityTaskQueue getQueue() {
        return queue;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // Maintain all running tasks.
        synchronized (queue) {
            runningTasks.add(r);
        }
        super.beforeExecute(t, r);
    }

    void rekey(Object key) {
        synchronized (queue) {
            queue.rekeyTasks(key, this.runningTasks);
        }
    }

    void refreshKey(Object key) {
        synchronized (queue) {
            queue.refreshKey(key, this.runningTasks);
        }
    }

    /**
     * Re-queue.
     *
     * @param runnables Elements to queue.
     */
    void resubmit(Collection<Runnable> runnables) {
        synchronized (queue) {
            for (Runnable r : runnables) {
                // Holding the queue's monitor keeps the whole batch together, so a rekey or cancel
                // cannot run in the middle of it.
                execute(r);
            }
        }
    }

    void cancelByPriority(Priority priority) {
        synchronized (queue) {
            // Every running task is cancelled with cancel(false), whatever its priority, while
            // only queued tasks of the given priority are removed.
            for (Runnable task : runningTasks) {
                ((Task)task).cancel(false);
            }
            queue.removeWithPriority(priority);
        }
    }

    Collection<Runnable> cancelByKey(Object key) {
        synchronized (queue) {
            ObjectHelper.checkNotNullWithMessage(key, "key == null");
            return queue.removeByKey(key, runningTasks);
        }
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        // Both newTaskFor overrides throw, so submit and invokeAll/invokeAny fail; tasks must go
        // through execute().
        throw new UnsupportedOperationException();
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        throw new UnsupportedOperationException();
    }
}
