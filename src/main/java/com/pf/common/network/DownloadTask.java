/*
 * Runs a file download as a pausable NetworkTask that drives a MultiPartTaskManager configured
 * from a DownloadTaskBuilder. The private constructor builds the part manager keyed by this task's
 * future and fires onStart. When a pool runs the task, doWork starts the parts on the first run,
 * or hands the saved tasks to MultipartExecutors.cancelTasks on a later run. It then polls their
 * average progress into ProgressListeners and reports pause, cancel, error or completion to the
 * DownloadListener. On a pause, it records the part tasks for its future for the next run.
 */
package com.pf.common.network;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.downloader.MultiPartTaskBuilder;
import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.downloader.Priority;
import com.pf.common.downloader.f.DownloadPartManager;
import com.pf.common.guava.FutureSuccessCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.Log;
import com.pf.common.utility.SneakyThrow;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DownloadTask extends NetworkTask<File> {

    /**
     * Abstract base for download keys; it declares no members, so equality is whatever each
     * subclass defines, as NULL_KEY does.
     */
    public abstract static class DownloadIdentity {
    }

    public static final class DownloadTaskBuilder {

        private final URI sourceUri;
        private final File targetFile;

        /**
         * Defaults: NULL_KEY identity, NO_OP listener, NORMAL priority, threads 0 and maxSize
         * Integer.MAX_VALUE; neither of the last two is forwarded while left at its default.
         */
        private DownloadIdentity key = DownloadKey.NULL_KEY;
        private boolean resumable;
        private DownloadListener listener = DownloadListener.NO_OP;
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        private int threads;
        private boolean cacheEnabled;

        private int maxSize = Integer.MAX_VALUE;

        public DownloadTaskBuilder(URI uri, File file) {

            ObjectHelper.checkNotNullWithMessage(uri, "uri can't be null");
            this.sourceUri = uri;
            ObjectHelper.checkNotNullWithMessage(file, "file can't be null");
            this.targetFile = file;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }

        public DownloadTaskBuilder setResumable(boolean resumable) {
            this.resumable = resumable;
            return this;
        }

        public DownloadTaskBuilder setThreads(int threads) {
            this.threads = threads;
            return this;
        }

        public DownloadTaskBuilder setKey(DownloadIdentity key) {

            ObjectHelper.checkNotNullWithMessage(key, "key can't be null");
            this.key = key;
            return this;
        }

        public DownloadTaskBuilder setListener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadTaskBuilder setPriority(NetworkTaskManager.TaskPriority priority) {

            ObjectHelper.checkNotNullWithMessage(priority, "priority can't be null");
            this.priority = priority;
            return this;
        }

        public DownloadTaskBuilder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public DownloadTaskBuilder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }
    }

    private final DownloadListener listener;
    private final MultiPartTaskManager partManager;
    private volatile ListenableFuture<MultiPartTaskManager.DownloadResult> partsFuture;
    private final List<ProgressListener> listeners =
            new ArrayList<ProgressListener>();
    private volatile Collection<Runnable> pausedParts;
    private volatile double progress;
    private final boolean resumable;
    private DownloadPartManager partStore;

    /**
     * Uses background part priority and makes this task's future the part key, the same future
     * later passed to MultipartExecutors.getTasks when pausing.
     */
    private MultiPartTaskManager createPartManager(DownloadTaskBuilder builder) {
        MultiPartTaskBuilder multiBuilder = MultipartExecutors.getStatus();
        multiBuilder.setKey(getFuture());
        multiBuilder.setPriority(Priority.BACKGROUND);
        multiBuilder.setAllowResume(builder.resumable);
        multiBuilder.setWifiOnly(builder.cacheEnabled);
        multiBuilder.setTarget(builder.sourceUri, builder.targetFile);

        // threads is forwarded only when positive, so the default 0 leaves the part builder's own
        // setting.
        if (builder.threads > 0) {
            multiBuilder.setFileSize(builder.threads);
        }

        // maxSize is forwarded only when it has been changed from its Integer.MAX_VALUE default.
        if (builder.maxSize != Integer.MAX_VALUE) {
            multiBuilder.setPartCount(builder.maxSize);
        }

        // Handed to setOnPartStart. Once it succeeds, checkAborted reports a pending pause or
        // cancel straight to the listener; when neither applies it returns and nothing is
        // reported.
        SettableFuture<Void> partStart = SettableFuture.create();
        FutureUtils.addCallback(partStart, new FutureCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                try {
                    checkAborted(); // Throw pause exception
                } catch (AbortByPausedException e) {
                    listener.onPause();
                } catch (AbortByDoneException e) {
                    listener.onCancel();
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });

        multiBuilder.setOnPartStart(partStart);
        return multiBuilder.build();
    }

    /**
     * Copies the list under the task's lock, so listeners run without holding it and addListener
     * can add during notification.
     */
    private List<ProgressListener> snapshotListeners() {
        synchronized (this) {
            return new ArrayList<ProgressListener>(listeners);
        }
    }

    private void notifyListeners(double progress) {

        // Stops notifying once the future is cancelled or finished, so no progress arrives after a
        // final state.
        if (!getFuture().isCancelled() && !getFuture().isDone()) {
            for (ProgressListener listener : snapshotListeners()) {
                listener.onProgress(progress);
            }
        }
    }

    /**
     * Waits up to 100 ms for the parts. Completion yields exactly 1.0, a timeout yields the
     * current average, and any other failure (a cancelled, failed or interrupted wait) is rethrown
     * unchecked.
     */
    private double pollProgress() {
        try {
            partsFuture.get(100, TimeUnit.MILLISECONDS);
            return 1D;
        } catch (TimeoutException e) {
            return partManager.averageProgress();
        } catch (Throwable e) {
            SneakyThrow.sneakyThrow(e);
        }

        // Never happen.
        return 0D;
    }

    public void addListener(ProgressListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
    }

    public double getProgress() {
        return progress;
    }

    @Override
    protected File doWork() {
        try {
            // A task paused or cancelled while queued aborts here, before any parts are started.
            checkAborted();

            // partsFuture is null only on the first run; a run after a pause keeps the same
            // future.
            if (partsFuture == null) {
                partsFuture = partManager.start2();
                // Only resumable downloads have partStore set, so only they delete their stored
                // parts by URL after success.
                if (resumable) {
                    FutureUtils.addCallback(partsFuture, new FutureSuccessCallback<MultiPartTaskManager.DownloadResult>() {
                        @Override
                        public void onSuccess(MultiPartTaskManager.DownloadResult result) {
                            // Download success! Remove all parts.
                            Log.i("network.DownloadTask",
                                    "Download success! Delete all parts for: " + result.uri);
                            partStore.deleteByUrl(result.uri.toString());
                        }
                    }, CallingThread.ANY);
                }

            } else {
                // Restart download.
                MultipartExecutors.cancelTasks(pausedParts);
            }

            // Seeded before the loop, so a download already at 1.0 skips polling. If the average
            // reaches 1.0 before the future finishes, the get below blocks until it does.
            progress = partManager.averageProgress();
            while (progress != 1D) {

                progress = pollProgress();

                notifyListeners(progress);
                // Checked after each notification, so a pause or cancel takes effect within about
                // one 100 ms poll.
                checkAborted();

            }

            MultiPartTaskManager.DownloadResult result = partsFuture.get();
            // onPartDone comes before onComplete, and both come before NetworkTask.run sets the
            // returned file on the task future.
            listener.onPartDone(result);
            File file = result.file;
            listener.onComplete();

            return file;

        } catch (AbortByPausedException e) { // Keep all parts.

            listener.onPause();
            // Saves the part tasks for the next run. Rethrowing lets NetworkTask.run mark the task
            // stopped while leaving its future pending.
            this.pausedParts = MultipartExecutors.getTasks(getFuture());
            throw e;

        } catch (AbortByDoneException e) { // Cancel all parts, not allow resume.

            listener.onCancel();
            // partsFuture is still null when cancellation is seen before the first start.
            if (partsFuture != null) {
                partsFuture.cancel(true /* interrupt */);
            }

            throw e;

        } catch (Throwable t) {

            // A part failure wrapped in a DownloadErrorException still carries a result, which is
            // passed to onPartDone before onError.
            if (t.getCause() instanceof MultiPartTaskManager.DownloadErrorException) {
                MultiPartTaskManager.DownloadErrorException errorEx =
                        (MultiPartTaskManager.DownloadErrorException) t.getCause();

                listener.onPartDone(errorEx.result);
            }

            listener.onError(t);

            // Rethrown unchecked so NetworkTask.run records it as the task future's exception; the
            // return below is unreachable.
            SneakyThrow.sneakyThrow(t);

            // Never happen.
            return null;
        }

    }

    private DownloadTask(DownloadTaskBuilder builder) {
        // The superclass constructor creates the future that createPartManager then uses as the
        // part key.
        super(builder.priority);

        File targetFile = builder.targetFile;
        DownloadIdentity key = builder.key;

        this.partManager = createPartManager(builder);

        this.listener = builder.listener;
        // onStart fires at construction, before the task is submitted or run.
        this.listener.onStart();

        // Assigns and tests in one step; partStore is fetched only for resumable downloads,
        // matching its only use in doWork.
        if (this.resumable = builder.resumable) {
            this.partStore = DownloadPartManager.getInstance();
        }
    }
}
