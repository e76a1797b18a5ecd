/*
 * Runs one download and publishes its result through a wrapped SettableFuture, which is forwarded
 * as this object's own ListenableFuture. run() holds both the object monitor and a private lock
 * while runInternal swaps the thread priority, clears the control flags, calls prepare() and then
 * the subclass's download(), and finally restores the priority. Subclasses call
 * checkAbortConditions while downloading, and it throws an AbortException subtype that runInternal
 * maps to an outcome: paused marks the task suspended, stopped and done leave the future pending
 * or unchanged, finished completes it, and any other throwable fails it.
 */
package com.pf.common.downloader;

import android.os.Process;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.ConnectivityUtil;
import com.pf.common.utility.Log;

import java.io.File;
import java.net.URI;

abstract class Task extends ForwardingListenableFuture<File> implements Runnable {

    /**
     * No catch clause in runInternal matches this type, so it falls to the Throwable branch and
     * fails the future.
     */
    static final class AbortByWifiDisconnectException extends AbortException {
    }

    private static final class AbortByDoneException extends AbortException {
    }

    static class AbortException extends RuntimeException {
    }

    private static final class AbortByFinishedException extends AbortException {
    }

    private static final class AbortByPausedException extends AbortException {
    }

    private static final class AbortByStoppedException extends AbortException {
    }

    /**
     * Fixed once when the class loads; getQueueOrder subtracts it from each task's creation time.
     */
    private static final long startNanos = System.nanoTime();

    private final long createdNanos = System.nanoTime();
    private final SettableFuture<File> future = SettableFuture.create();
    private final Object key;
    private final Object lock = new Object();
    private final URI downloadUri;
    private final File downloadTarget;
    private final Priority priority;
    private int threadPriority;
    protected final boolean resumable;
    private final boolean wifiOnly;
    private volatile double progress;
    private volatile boolean paused;
    private volatile boolean stopped;
    private volatile boolean suspended;

    Task(Builder builder) {
        key = builder.key;
        downloadUri = builder.downloadUri;
        downloadTarget = builder.downloadTarget;
        priority = builder.priority;
        threadPriority = builder.threadPriority;
        resumable = builder.resumable;
        wifiOnly = builder.wifiOnly;
    }

    static RuntimeException abortByFinished() {
        // This exception is for avoiding further downloads when a download is just finished.
        return new AbortByFinishedException();
    }

    abstract int getTaskType();

    private void resetFlags() {
        paused = false;
        stopped = false;
        suspended = false;
    }

    private void runInternal() {
        // A completed or cancelled future makes a later run() do nothing.
        if (isDone()) return;

        // The priority is changed only when it differs, and the finally block restores it so the
        // thread keeps its own priority after this task.
        int originThreadPriority = Process.getThreadPriority(Process.myTid());
        if (originThreadPriority != threadPriority) {
            Log.i("Task", "Change thread priority to " + threadPriority);
            Process.setThreadPriority(threadPriority);
        }

        long startTimeNano = System.nanoTime();
        // Flags are cleared at the start of every run, so a pause or stop requested before this
        // point is dropped, and a suspended task can run again.
        resetFlags();
        try {
            prepare();
            download(downloadUri, downloadTarget);
            future.set(downloadTarget);
        } catch (AbortByDoneException e) {
            Log.i("Task", "Task already done. key=" + key);
        } catch (AbortByPausedException e) {
            Log.i("Task", "Task paused. key=" + key);
            // The future stays pending, and isSuspended reports that this task stopped on a pause.
            suspended = true;
        } catch (AbortByStoppedException e) {
            Log.i("Task", "Task stopped. key=" + key);
        } catch (AbortByFinishedException e) {
            Log.i("Task", "Task finished. key=" + key);
            // A finished abort counts as success, so the target file becomes the result.
            future.set(downloadTarget);
        } catch (Throwable e) {
            Log.e("Task", "Task failed." + " key=" + key + ", downloadUri=" + downloadUri, e);
            future.setException(e);
        } finally {
            if (originThreadPriority != threadPriority) {
                Log.i("Task", "Revert thread priority to " + originThreadPriority);
                Process.setThreadPriority(originThreadPriority);
            }
        }
    }

    final Object getKey() {
        return key;
    }

    final long getQueueOrder() {
        // Within one priority, an earlier-created task gets a smaller value; with a prefix of 0,
        // tasks created 5 ns and 9 ns after class load give 5 and 9.
        return priority.prefix + (createdNanos - startNanos);
    }

    final Priority getPriority() {
        return priority;
    }

    public final double getProgress() {
        return progress;
    }

    final boolean isSuspended() {
        return suspended;
    }

    final void pause() {
        paused = true;
    }

    abstract void download(URI downloadUri, File downloadTarget);

    void prepare() {
    }

    final void checkAbortConditions() {
        // Checks run in the order Wi-Fi, paused, stopped, done, so a paused task that has also
        // lost Wi-Fi fails instead of being suspended.
        if (wifiOnly && !ConnectivityUtil.isWifiConnected())
            throw new AbortByWifiDisconnectException();
        if (paused) {
            throw new AbortByPausedException();
        }
        if (stopped) {
            throw new AbortByStoppedException();
        }
        if (isDone()) {
            throw new AbortByDoneException();
        }
    }

    @Override
    protected final ListenableFuture<File> delegate() {
        return future;
    }

    final void setProgress(double progress) {
        this.progress = progress;
    }

    final void stop() {
        stopped = true;
    }

    /**
     * Entering and leaving an empty block on lock waits until any run() in progress has finished.
     */
    final void waitForRun() {
        // Blocks until a running task releases the lock.
        synchronized (lock) {
        }
    }

    @Override
    public final synchronized void run() {
        // Because run() is also synchronized on this, two calls on the same task never overlap.
        synchronized (lock) {
            runInternal();
        }
    }

    static class Builder {

        /**
         * Sentinel so that a built Task's key is never null, even after setKey(null).
         */
        private static final Object NO_KEY = new Object();
        private final File downloadTarget;
        private final URI downloadUri;
        private boolean resumable;
        private boolean wifiOnly;
        private Object key;
        private Priority priority;
        private int threadPriority;

        Builder(URI downloadUri, File downloadTarget) {
            key = NO_KEY;
            priority = Priority.FOREGROUND;
            threadPriority = Process.THREAD_PRIORITY_DEFAULT;
            ObjectHelper.checkNotNullWithMessage(downloadUri, "downloadUri == null");
            this.downloadUri = downloadUri;
            ObjectHelper.checkNotNullWithMessage(downloadTarget, "downloadTarget == null");
            this.downloadTarget = downloadTarget;
        }

        public Builder setResumable(boolean resumable) {
            this.resumable = resumable;
            return this;
        }

        final Builder setKey(Object key) {
            this.key = (key == null ? NO_KEY : key);
            return this;
        }

        final Builder setPriority(Priority priority) {
            ObjectHelper.checkNotNullWithMessage(priority, "priority == null");
            this.priority = priority;
            return this;
        }

        public Builder setThreadPriority(int threadPriority) {
            this.threadPriority = threadPriority;
            return this;
        }

        public Builder setWifiOnly(boolean wifiOnly) {
            this.wifiOnly = wifiOnly;
            return this;
        }
    }
}
