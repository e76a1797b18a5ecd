/*
 * Routes calls to one shared TaskExecutor with 8 threads, created lazily through the holder class
 * on first use. getStatus returns a new task builder from it, getTasks removes and returns the
 * tasks stored under a tag, and cancelTasks passes tasks to its resubmit.
 */
package com.pf.common.network;

import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.downloader.MultiPartTaskBuilder;
import com.pf.common.downloader.TaskExecutor;

import java.util.Collection;

final class MultipartExecutors {
    private static TaskExecutor getExecutor(){
        return ExecutorHolder.executor;
    }


    static MultiPartTaskBuilder getStatus() {
        return getExecutor().newTaskBuilder();
    }

    static void cancelTasks(Collection<Runnable> tasks) {
        getExecutor().resubmit(tasks);
    }
    static Collection<Runnable> getTasks(Object tag){
        return getExecutor().removeByKey(tag);
    }

    private static final  class ExecutorHolder {
        static final TaskExecutor executor = new TaskExecutor(8, NamedThreadFactory.countingNamed("MultipartDownloader"));
    }
}
