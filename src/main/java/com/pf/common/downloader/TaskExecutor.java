/*
 * Wraps a TaskExecutor2 created with a fixed thread count and forwards calls to it, checking for
 * null in cancel and setPriority.
 */
package com.pf.common.downloader;

import com.pf.common.objects.ObjectHelper;

import java.util.Collection;
import java.util.concurrent.ThreadFactory;

public final class TaskExecutor {

    private final TaskExecutor2 executor;

    public TaskExecutor(int threadCount, ThreadFactory threadFactory) {
        // Zero or negative counts throw; for example, 0 gives "threadCount=0 < 1".
        if (threadCount <= 0) {
            throw new IllegalArgumentException("threadCount=" + threadCount + " < 1");
        }

        this.executor = TaskExecutor2.create(threadCount, threadFactory);
    }

    public void cancel(Object key) {
        TaskExecutor2 executor = this.executor;
        ObjectHelper.checkNotNullWithMessage(key, "key == null");
        // After the null check, the key goes to the wrapped executor's rekey method.
        executor.rekey(key);
    }

    public MultiPartTaskBuilder newTaskBuilder() {
        return new MultiPartTaskBuilder(executor);
    }

    public void resubmit(Collection<Runnable> tasks) {
        executor.resubmit(tasks);
    }

    public void setPriority(Priority priority) {
        TaskExecutor2 executor = this.executor;
        ObjectHelper.checkNotNullWithMessage(priority, "priority == null");
        // The checked priority is handed to cancelByPriority on the wrapped executor.
        executor.cancelByPriority(priority);
    }

    public Collection<Runnable> removeByKey(Object key) {
        // Unlike cancel, this passes a null key straight through to cancelByKey without a check.
        return executor.cancelByKey(key);
    }
}
