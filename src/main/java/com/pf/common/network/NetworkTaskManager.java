/*
 * Runs DownloadTasks on a PriorityThreadPool whose threads come from a counted-name factory at a
 * chosen thread priority. submit hands a task to the pool and returns its future, and stop calls
 * the pool's pauseAll. shutdown also shuts the pool down, and shutdownGracefully additionally
 * waits for termination once its Completable is subscribed.
 */
package com.pf.common.network;

import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.ThreadFactoryBuilder;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.SneakyThrow;

import io.reactivex.Completable;

import java.io.File;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class NetworkTaskManager {
    public enum TaskPriority {
        LOWER,
        LOW,
        NORMAL,
        HIGH,
    }

    private static final int PROCESSORS = Runtime.getRuntime().availableProcessors();
    /**
     * Core and maximum sizes are both twice the processor count, for example 8 threads on 4
     * processors, and the default constructors keep idle threads for 30 seconds.
     */
    private static final int MAX_POOL_SIZE = PROCESSORS * 2;
    private static final int CORE_POOL_SIZE = MAX_POOL_SIZE;
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    private static final Marker DEFAULT_HOOK = new Marker() { };

    /**
     * Create threadFactory with args
     *
     * @param priority thread priority
     * @return thread factory
     */
    private static ThreadFactory createThreadFactory(int priority) {

        ThreadFactoryBuilder builder = new ThreadFactoryBuilder();
        builder.setCountedName("NetworkTaskManager");
        builder.setPriority(priority);

        return builder.build();
    }

    private final PriorityThreadPool executor;

    public NetworkTaskManager() {
        this(DEFAULT_HOOK);
    }

    public NetworkTaskManager(Marker hook) {
        // Thread priority 0 is passed to the thread factory when none is given.
        this(hook, 0);
    }

    public NetworkTaskManager(Marker hook, int priority) {
        this(MAX_POOL_SIZE,
                CORE_POOL_SIZE,
                30L,
                KEEP_ALIVE_UNIT,
                hook,
                priority);
    }

    public NetworkTaskManager(int maxPoolSize, int corePoolSize, long keepAliveTime, TimeUnit unit, Marker hook, int priority) {

        executor = PriorityThreadPool.create(maxPoolSize,
                corePoolSize,
                keepAliveTime,
                unit,
                createThreadFactory(priority));

        ObjectHelper.checkNotNull(hook);
        @SuppressWarnings("unused")
        Marker strongHook = hook;
    }

    public void stop() {
        executor.pauseAll();
    }

    /** Pauses the tasks and shuts the pool down without waiting for it (see shutdownGracefully). */
    public void shutdown() {
        executor.pauseAll();
        executor.shutdown();
    }

    /**
     * The task runs on a pool thread. The returned future completes with the file or fails, and it
     * stays pending if the task pauses.
     */
    public ListenableFuture<File> submit(DownloadTask task) {
        executor.execute(task);

        return task.getFuture();
    }

    /**
     * Nothing happens until subscription. The subscriber then pauses and shuts down the pool and
     * blocks until termination, with no practical time limit. An interruption during the wait is
     * rethrown unchecked, so the Completable fails.
     */
    public Completable shutdownGracefully() {

        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                executor.pauseAll();
                executor.shutdown();

                try {
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    SneakyThrow.sneakyThrow(e);
                }
            }
        });
    }
}
