/*
 * Downloads one URI into one target file as several part tasks on a shared task executor, and
 * returns a future that yields a DownloadResult or fails with DownloadErrorException. start2 runs
 * once. With a known size it splits the file at once and hands the parts to RetryTaskSubmitter,
 * which forks failed parts and resubmits them. With an unknown size it creates a first task, looks
 * up the length with a HEAD request on a single shared thread, then adds the remaining parts and
 * waits on all of them together. Changes to allTasks and downloadTasks are made under the executor
 * queue's monitor, because callbacks reach them from other threads.
 */
package com.pf.common.downloader;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.CollectionUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each instance is single-use; its task lists are guarded by the executor queue's monitor rather
 * than by this object.
 */
final public class MultiPartTaskManager {
    /**
     * Shared by all instances; gives each manager a distinct id that appears only in log lines.
     */
    private static final AtomicInteger idCounter = new AtomicInteger();
    /**
     * One thread shared by every manager, so length lookups run one at a time.
     */
    private static final Executor lengthExecutor = createLengthExecutor();
    /**
     * One thread shared by every manager; RetryTaskSubmitter rounds queue here in submission
     * order.
     */
    private static final ExecutorService attemptExecutor = createAttemptExecutor();
    private final int managerId;
    /**
     * Set by start2, and every part task and fork is built from it, so it is null before start2.
     */
    private Task.Builder taskBuilder;
    private final TaskExecutor2 executor;
    /**
     * Every task that is part of the download: the first task of the retrieved-length path, and
     * forks that replaced failed tasks. Progress and final cancellation read this list.
     */
    private final List<Task> allTasks;
    /**
     * The tasks reported as PartResult entries, in list order; in the retrieved-length path the
     * first task joins only after the size is known.
     */
    private final List<DownloadTask> downloadTasks;
    /**
     * 0 before start2 and 1 after it; no other value is set here.
     */
    private int state;
    private final URI uri;
    private final File downloadTarget;
    private final boolean keepPartial;
    private final boolean cancelOnError;
    /**
     * A positive value selects the split-at-once path; zero or less makes start2 look up the
     * length.
     */
    private final int fileSize;
    private final Object tag;
    private final Priority priority;
    /**
     * Completed by the first part that reaches prepare; later calls to signalCompletion find it
     * already set.
     */
    private final SettableFuture<Void> completion;
    /**
     * Passed to the task builder as the thread priority by start2.
     */
    private final int timeoutMs;

    /*package*/ MultiPartTaskManager(MultiPartTaskBuilder builder) {
        // Ids start at 0 and only grow within the process.
        this.managerId = idCounter.getAndIncrement();
        this.allTasks = new ArrayList<>();
        this.downloadTasks = new ArrayList<>();
        this.state = 0;
        // Only the executor, URI and target are checked; the other builder values are copied as
        // given, so completion may be null.
        ObjectHelper.checkNotNullWithMessage(builder.executor, "executor == null");
        this.executor = builder.executor;
        ObjectHelper.checkNotNullWithMessage(builder.uri, "downloadUri == null");
        this.uri = builder.uri;
        ObjectHelper.checkNotNullWithMessage(builder.file, "downloadTarget == null");
        this.downloadTarget = builder.file;
        this.keepPartial = builder.allowResume;
        this.cancelOnError = builder.wifiOnly;
        this.fileSize = builder.fileSize;
        this.tag = builder.key;
        this.priority = builder.priority;
        this.completion = builder.onPartStart;
        this.timeoutMs = builder.partCount;
    }

    private static ThreadPoolExecutor createLengthExecutor() {
        // One core and one maximum thread with an unbounded queue; allowCoreThreadTimeOut lets the
        // thread exit after a minute idle instead of staying for the life of the process.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), NamedThreadFactory.fixedNamed("RETRIEVE_LENGTH_EXECUTOR"));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private void signalCompletion() {
        // Null when the builder supplied none; part starts then signal nothing.
        if (this.completion != null) {
            this.completion.set(null);
        }
    }

    // Full-size parts, plus one trailing part if the remainder is large enough
    static int computePartCount(int fileSize) {
        // Sizes below one part plus a minimum last part stay a single task. Otherwise whole parts
        // are counted, and a leftover of at least MIN_LAST_PART_SIZE adds one more part. A smaller
        // leftover adds none: 3·PART_SIZE plus r gives 4 parts when r ≥ MIN_LAST_PART_SIZE, and 3
        // when r is smaller.
        if (fileSize < TimeoutConfig.PART_SIZE + TimeoutConfig.MIN_LAST_PART_SIZE) {
            return 1;
        } else {
            int count = 0;

            while(fileSize > 0) {
                if (fileSize >= TimeoutConfig.PART_SIZE) {
                    fileSize -= TimeoutConfig.PART_SIZE;
                    ++count;
                } else {
                    if (fileSize >= TimeoutConfig.MIN_LAST_PART_SIZE) {
                        ++count;
                    }
                    break;
                }
            }

            return count;
        }
    }

    private void removeDownloadTask(Task t) {
        // Locks the executor queue, the same monitor used for additions, progress iteration and
        // batch submission, so a removal does not interleave with them.
        synchronized(this.executor.getQueue()) {
            if (!this.downloadTasks.remove(t)) {
                // A missing task is only logged; callers go on to add the fork anyway.
                Log.i("MultiPartTaskManager", "NOT FOUND:" + t);
            }

        }
    }

    private void removeTask(Task t) {
        synchronized(this.executor.getQueue()) {
            // Same monitor as removeDownloadTask; a miss is logged and not treated as an error.
            if (!this.allTasks.remove(t)) {
                Log.i("MultiPartTaskManager", "NOT FOUND:" + t);
            }

        }
    }

    private ListenableFuture<Integer> retrieveLength() {
        // A size given by the builder skips the network lookup.
        if (this.fileSize > 0) {
            Log.i("MultiPartTaskManager", "[#" + this.managerId + "] retrieveLength::immediateFuture");
            return Futures.immediateFuture(this.fileSize);
        } else {
            // A separate future lets a lookup failure be mapped to 0 rather than failing the
            // transform chain in startWithRetrievedLength.
            final SettableFuture<Integer> result = SettableFuture.create();
            ListenableFutureTask<Integer> future = ListenableFutureTask.create(createLengthCallable(this.uri, this.managerId));
            FutureUtils.addCallback(future, new FutureCallback<Integer>() {
                @Override
                public void onSuccess(Integer length) {
                    Log.i("MultiPartTaskManager", "[#" + MultiPartTaskManager.this.managerId + "] retrieveLength::onSuccess");
                    result.set(length);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.e("MultiPartTaskManager", "[#" + MultiPartTaskManager.this.managerId + "] retrieveLength::onFailure", throwable);
                    // 0 falls into the length <= 0 branch of startWithRetrievedLength, which
                    // downloads with the first task alone.
                    result.set(0);
                }
            }, CallingThread.ANY);
            // The callback is attached before the task reaches the single length thread.
            lengthExecutor.execute(future);
            return result;
        }
    }

    private static void checkPartDownloaded(DownloadTask firstPart, int fileSize, int partCount, int index) {
        try {
            System.nanoTime();
            // claimPart on the first task returns an index. When it is at or beyond this part's
            // index, the part is aborted as finished: a return of 3 aborts parts 1 to 3 and lets
            // part 4 go on.
            int firstFailedIndex = firstPart.claimPart(fileSize, partCount);
            if (firstFailedIndex >= index) {
                Log.i("MultiPartTaskManager", "Pass the downloaded part. index=" + index);
                throw Task.abortByFinished();
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e("MultiPartTaskManager", "First part already download to the end. index=" + index, e);
            throw Task.abortByFinished();
        }
    }

    private void submitTasks(List<Task> newTasks, boolean firstAttempt) {
        Log.i("MultiPartTaskManager", "task count:" + newTasks.size());
        // Holding the queue monitor while executing keeps a whole batch together relative to other
        // list changes under this lock.
        synchronized(this.executor.getQueue()) {

            Task task;
            for (Iterator it = newTasks.iterator(); it.hasNext(); this.executor.execute(task)) {
                task = (Task)it.next();
            }

            // Only the first batch refreshes the key; RetryTaskSubmitter passes false for retry
            // rounds.
            if (firstAttempt && this.tag != null) {
                this.executor.refreshKey(this.tag);
            }

        }
    }

    private ListenableFuture<DownloadResult> startWithKnownLength() {
        Log.i("MultiPartTaskManager", "File size=" + this.fileSize);
        // Uses the builder's size, which start2 has found to be positive before choosing this
        // path.
        final int partCount = computePartCount(this.fileSize);
        if (partCount == 1) {
            // A single part gets no assignPart call in prepare, unlike the multi-part branch.
            DownloadTask task = new DownloadTask(this.taskBuilder, 1) {
                @Override
                void prepare() {
                    Log.i("MultiPartTaskManager", "[#" + MultiPartTaskManager.this.managerId + "] notifyPartStart::addDownloadTasks() #1");
                    MultiPartTaskManager.this.signalCompletion();
                }
            };
            this.addTask(task);
            this.addDownloadTask(task);
            // A copy is passed so RetryTaskSubmitter matches results against the tasks as
            // submitted, while forks replace entries in allTasks.
            return this.submitAndAwait(new ArrayList<>(this.allTasks));
        } else {
            for (int i = 0; i < partCount; ++i) {
                final int index = i;
                DownloadTask task = new DownloadTask(this.taskBuilder, 1) {
                    @Override
                    void prepare() {
                        Log.i("MultiPartTaskManager", "[#" + MultiPartTaskManager.this.managerId + "] notifyPartStart::addDownloadTasks() #" + index);
                        MultiPartTaskManager.this.signalCompletion();
                        // signalCompletion runs before assignPart, so the completion future is set
                        // even if assignPart throws.
                        this.assignPart(index, MultiPartTaskManager.this.fileSize, partCount);
                    }
                };
                this.addTask(task);
                this.addDownloadTask(task);
            }

            return this.submitAndAwait(new ArrayList<Task>(this.allTasks));
        }
    }

    private ListenableFuture<DownloadResult> startWithRetrievedLength() {
        // Created before the length is known and kept only in allTasks until the split is decided;
        // it does not start until combineParts submits it.
        final DownloadTask firstTask = new DownloadTask(this.taskBuilder, 2) {
            @Override
            void prepare() {
                Log.i("MultiPartTaskManager", "[#" + MultiPartTaskManager.this.managerId + "] notifyPartStart::addDownloadTasksAfterRetrieveContentLength() #1");
                MultiPartTaskManager.this.signalCompletion();
            }
        };
        this.addTask(firstTask);
        long retrieveLengthStart = System.nanoTime();
        return Futures.transformAsync(this.retrieveLength(), new AsyncFunction<Integer, DownloadResult>() {
            @Override
            public ListenableFuture<DownloadResult> apply(Integer length) {
                // Zero comes from a failed lookup or a server without byte-range support, and -1
                // from an unknown content length. Either way the first task stays the only task,
                // and downloadTasks stays empty, so the result lists no parts.
                if (length <= 0) {
                    Log.d("MultiPartTaskManager", "Invalid file length:" + length);
                    return MultiPartTaskManager.this.combineParts(MultiPartTaskManager.this.allTasks);
                } else {
                    Log.i("MultiPartTaskManager", "File size=" + length);
                    int partCount2 = MultiPartTaskManager.computePartCount(length);

                    // The first task covers part 0; the remaining parts are added in reverse
                    for (int i = partCount2 - 1; i > 0; --i) {
                        final int index = i;
                        DownloadTask task = new DownloadTask(MultiPartTaskManager.this.taskBuilder, 2) {
                            @Override
                            void prepare() {
                                Log.i("MultiPartTaskManager", "[#" + MultiPartTaskManager.this.managerId + "] notifyPartStart::addDownloadTasksAfterRetrieveContentLength() #" + index);
                                MultiPartTaskManager.this.signalCompletion();
                                // checkPartDownloaded may abort this part as finished before it
                                // claims its range, when the first task already covers it.
                                MultiPartTaskManager.checkPartDownloaded(firstTask, length, partCount2, index);
                                this.assignPart(index, length, partCount2);
                            }
                        };
                        MultiPartTaskManager.this.addTask(task);
                        MultiPartTaskManager.this.addDownloadTask(task);
                    }

                    // After the reverse, downloadTasks runs from the first task at position 0 up
                    // to part partCount2 - 1, so PartResult indexes match part indexes. allTasks
                    // keeps firstTask first and the rest in descending order.
                    MultiPartTaskManager.this.addDownloadTask(firstTask);
                    Collections.reverse(MultiPartTaskManager.this.downloadTasks);
                    // This path waits with allAsList, so one failed part fails the whole download
                    // and no part is forked.
                    return MultiPartTaskManager.this.combineParts(MultiPartTaskManager.this.allTasks);
                }
            }
        }, CallingThread.ANY);
    }

    private void addDownloadTask(DownloadTask task) {
        // Same queue monitor as the removal helpers.
        synchronized(this.executor.getQueue()) {
            this.downloadTasks.add(task);
        }
    }

    private void addTask(Task task) {
        synchronized(this.executor.getQueue()) {
            this.allTasks.add(task);
        }
    }

    private static ExecutorService createAttemptExecutor() {
        // One thread with a one-second idle timeout; retry rounds from all managers wait behind
        // each other here.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), NamedThreadFactory.fixedNamed("AttemptDownloadExecutor"));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    static Callable<Integer> createLengthCallable(final URI uri, final int managerId) {
        return new Callable<Integer>() {
            private int fetchLength(int connectTimeout, int readTimeout) throws IOException {
                HttpURLConnection connection = null;

                try {
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(uri.toURL().openConnection());
                    // A HEAD request with an open Range asks for headers only;
                    // DownloadTask.supportsRanges inspects this connection to decide whether the
                    // server serves byte ranges.
                    connection.setRequestMethod("HEAD");
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                    connection.setRequestProperty("Range", "bytes=0-");
                    // Non-positive timeouts leave the connection defaults in place.
                    if (connectTimeout > 0) {
                        connection.setConnectTimeout(connectTimeout);
                    }

                    if (readTimeout > 0) {
                        connection.setReadTimeout(readTimeout);
                    }

                    Log.i("MultiPartTaskManager", "[#" + managerId + "] createGetFileLengthTask::isSupportByteRange start");
                    boolean supportsRange = DownloadTask.supportsRanges(connection);
                    Log.i("MultiPartTaskManager", "[#" + managerId + "] createGetFileLengthTask::isSupportByteRange end");
                    if (!supportsRange) {
                        Log.d("MultiPartTaskManager", "[#" + managerId + "] Server doesn't support byte range access. uri=" + uri);
                        return 0;
                    }

                    // HttpURLConnection gives -1 when the length is unknown, which
                    // startWithRetrievedLength treats like 0.
                    return connection.getContentLength();
                } catch (Throwable e) {
                    // The connection is only closed when the request fails
                    if (connection != null) {
                        connection.disconnect();
                    }

                    // Rethrown after disconnecting so call() counts the attempt as failed.
                    throw e;
                }
            }

            @Override
            public Integer call() throws IOException {
                // Two tries run inside the loop, and each failure raises both timeouts from the
                // values just used. A third try follows, whose exception leaves call() and makes
                // retrieveLength report 0.
                int retry = 0;

                while(retry++ < 2) {
                    int connectTimeout = TimeoutConfig.INSTANCE.getConnectTimeoutMs();
                    int readTimeout = TimeoutConfig.INSTANCE.getReadTimeoutMs();

                    try {
                        return this.fetchLength(connectTimeout, readTimeout);
                    } catch (Throwable e) {
                        TimeoutConfig.INSTANCE.raiseConnectTimeout(connectTimeout);
                        TimeoutConfig.INSTANCE.raiseReadTimeout(readTimeout);
                    }
                }

                return this.fetchLength(TimeoutConfig.INSTANCE.getConnectTimeoutMs(), TimeoutConfig.INSTANCE.getReadTimeoutMs());
            }
        };
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public double averageProgress() {
        // An empty list gives 0 without taking the lock, as before start2.
        if (this.allTasks.isEmpty()) {
            return 0.0;
        } else {
            double progress = 0D;
            synchronized(this.executor.getQueue()) {

                Task t;
                for (Iterator it = this.allTasks.iterator(); it.hasNext(); progress += t.getProgress()) {
                    t = (Task)it.next();
                }
                // Mean over current tasks: progress values 40, 20 and 0 average to 20. A fork
                // replaces its failed task, so the failed task's progress drops out.
                return progress / allTasks.size();
            }

        }
    }

    public ListenableFuture<DownloadResult> start2() {
        // Only one start is allowed per manager.
        if (this.state != 0) {
            throw new IllegalStateException("current status is" + this.state);
        } else {
            this.state = 1;
            Task.Builder builder = new Task.Builder(this.uri, this.downloadTarget);
            // Without a tag the manager itself serves as the key, so its tasks share a key that no
            // other manager uses.
            builder.setKey(this.tag == null ? this : this.tag);
            builder.setPriority(this.priority);
            builder.setThreadPriority(this.timeoutMs);
            builder.setResumable(this.keepPartial);
            builder.setWifiOnly(this.cancelOnError);
            this.taskBuilder = builder;
            Log.i("MultiPartTaskManager", "[#" + this.managerId + "] start() downloadUri=" + this.uri);
            // A positive size splits the file now and retries failed parts; otherwise the length
            // lookup decides the split.
            return this.fileSize > 0 ? this.startWithKnownLength() : this.startWithRetrievedLength();
        }
    }

    private void halvePoolSize() {
        // Shrinks only once TimeoutConfig reports that its timeouts exceed the maximum.
        if (TimeoutConfig.INSTANCE.exceedsMaxTimeout()) {
            synchronized(this.executor.getQueue()) {
                int currentSize = this.executor.getCorePoolSize();
                // Halves with a floor of one: 8 becomes 4, 3 becomes 1, and 1 stays 1, so nothing
                // is changed.
                int newSize = currentSize / 2 <= 0 ? 1 : currentSize / 2;
                if (currentSize != newSize) {
                    Log.i("MultiPartTaskManager", "newPoolSize:" + newSize);
                    this.executor.setCorePoolSize(newSize);
                    this.executor.setMaximumPoolSize(newSize);
                }
            }
        }

    }

    private ListenableFuture<DownloadResult> combineParts(List<Task> tasks) {
        System.nanoTime();
        // Tasks start before the aggregate is built; allAsList fails as soon as any part fails.
        this.submitTasks(tasks, true);
        final ListenableFuture<List<File>> partsFuture = Futures.allAsList(tasks);
        // Runs once partsFuture completes, through the listener added next.
        final ListenableFutureTask<DownloadResult> resultTask = ListenableFutureTask.create(this.new FinalResultCallable(partsFuture));
        partsFuture.addListener(resultTask, CallingThread.ANY);
        Futures.addCallback(resultTask, new FutureCallback<DownloadResult>() {
            @Override
            public void onSuccess(DownloadResult result) {
            }

            @Override
            public void onFailure(Throwable t) {
                // Only cancellation of the returned future is passed down; the current thread's
                // interrupt flag decides whether running parts may be interrupted.
                if (resultTask.isCancelled()) {
                    boolean isThreadInterrupted = Thread.currentThread().isInterrupted();
                    partsFuture.cancel(isThreadInterrupted);
                }
            }
        }, CallingThread.ANY);
        return resultTask;
    }

    private ListenableFuture<DownloadResult> submitAndAwait(final List<Task> tasks) {
        Log.i("MultiPartTaskManager", "task count:" + tasks.size());
        final SettableFuture<File> resultFuture = SettableFuture.create();
        // The first round runs on the attempt thread, which completes resultFuture with a file or
        // an exception once all rounds end.
        attemptExecutor.submit(new RetryTaskSubmitter(tasks, resultFuture, true));
        final ListenableFutureTask<DownloadResult> resultTask = ListenableFutureTask.create(this.new FinalResultCallable(resultFuture));
        resultFuture.addListener(resultTask, CallingThread.ANY);
        Futures.addCallback(resultTask, new FutureCallback<DownloadResult>() {
            @Override
            public void onSuccess(DownloadResult result) {
            }

            @Override
            public void onFailure(Throwable t) {
                // On cancellation, resultFuture and each task in the list passed to this method
                // are cancelled.
                if (resultTask.isCancelled()) {
                    boolean isThreadInterrupted = Thread.currentThread().isInterrupted();
                    resultFuture.cancel(isThreadInterrupted);
                    Iterator it = tasks.iterator();

                    while(it.hasNext()) {
                        Task task = (Task)it.next();
                        task.cancel(isThreadInterrupted);
                    }
                }

            }
        }, CallingThread.ANY);
        return resultTask;
    }

    /**
     * One retry round: submits a batch and waits for all of it. Each failed part whose task type
     * is below 3 is forked into a new round, and the shared resultFuture completes when nothing is
     * left to retry or a part can no longer be retried.
     */
    private final class RetryTaskSubmitter implements Callable<Void> {
        private final List<Task> tasks;
        private final SettableFuture<File> resultFuture;
        private final boolean firstAttempt;

        RetryTaskSubmitter(List<Task> tasks, SettableFuture<File> resultFuture, boolean firstAttempt) {
            this.tasks = tasks;
            this.resultFuture = resultFuture;
            this.firstAttempt = firstAttempt;
        }

        @Override
        public Void call() {
            // successfulAsList turns each failed or cancelled part into a null entry instead of
            // failing the round, so each null sits at the same position as its task.
            final ListenableFuture<List<File>> partsFuture = Futures.successfulAsList(this.tasks);
            // The aggregate is built before submission, so no completion is missed.
            MultiPartTaskManager.this.submitTasks(this.tasks, this.firstAttempt);
            FutureUtils.addCallback(partsFuture, new FutureCallback<List<File>>() {
                @Override
                public void onSuccess(List<File> result) {
                    // A cancelled download ends the chain of rounds here.
                    if (!RetryTaskSubmitter.this.resultFuture.isCancelled()) {
                        if (result == null) {
                            RetryTaskSubmitter.this.resultFuture.setException(new NullPointerException("result is null"));
                        } else {
                            Log.i("MultiPartTaskManager", "Result list size:" + result.size());
                            List<Task> reTryTasks = new ArrayList<>();

                            // A null result marks a failed part: fork it for another attempt
                            for (int i = 0; i < result.size(); ++i) {
                                if (result.get(i) == null) {
                                    // Result entries and this.tasks share positions, which is why
                                    // each round keeps its own task list.
                                    Task task = RetryTaskSubmitter.this.tasks.get(i);
                                    // Type below 3: the task is swapped for a fork in both lists,
                                    // and the fork is appended at the end, so PartResult indexes
                                    // then follow list position.
                                    if (task.getTaskType() < 3) {
                                        MultiPartTaskManager.this.removeTask(task);
                                        MultiPartTaskManager.this.removeDownloadTask(task);
                                        DownloadTask task2 = DownloadTask.forkFrom(task, MultiPartTaskManager.this.taskBuilder);
                                        reTryTasks.add(task2);
                                        MultiPartTaskManager.this.addTask(task2);
                                        MultiPartTaskManager.this.addDownloadTask(task2);
                                    } else {
                                        try {
                                            // Type 3 or more: the delegate's outcome is read only
                                            // to tell a Wi-Fi abort from other failures.
                                            task.delegate().get();
                                        } catch (Throwable e) {
                                            if (e.getCause() instanceof Task.AbortByWifiDisconnectException) {
                                                Log.i("MultiPartTaskManager", "Abort because wifi disconnected!");
                                                // Ends the download with the abort cause, so
                                                // FinalResultCallable keeps the target file.
                                                RetryTaskSubmitter.this.resultFuture.setException((Task.AbortByWifiDisconnectException) e.getCause());
                                                return;
                                            }
                                        }

                                        Log.i("MultiPartTaskManager", "Exceed max retry!");
                                        // Any other outcome ends the whole download.
                                        RetryTaskSubmitter.this.resultFuture.setException(new RuntimeException("exceed max retry"));
                                        return;
                                    }
                                }
                            }

                            // Checked again because cancellation may arrive while forks are being
                            // made; the forks are then not submitted.
                            if (RetryTaskSubmitter.this.resultFuture.isCancelled()) {
                                return;
                            }

                            if (!CollectionUtils.isEmpty(reTryTasks)) {
                                // The pool shrinks before the next round is queued, so retries may
                                // run on fewer threads.
                                MultiPartTaskManager.this.halvePoolSize();
                                Log.i("MultiPartTaskManager", "Submit retryTasks:" + reTryTasks);
                                MultiPartTaskManager.attemptExecutor.submit(MultiPartTaskManager.this.new RetryTaskSubmitter(reTryTasks, RetryTaskSubmitter.this.resultFuture, false));
                            } else {
                                Log.i("MultiPartTaskManager", "All part success:" + result.get(0));
                                // The first entry's file becomes resultFuture's value;
                                // FinalResultCallable reports downloadTarget either way.
                                RetryTaskSubmitter.this.resultFuture.set(result.get(0));
                            }
                        }
                    }

                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.i("MultiPartTaskManager", "onFailure:" + throwable);
                    // Reached when the aggregate itself fails, as on cancellation.
                    RetryTaskSubmitter.this.resultFuture.setException(throwable);
                }
            }, CallingThread.ANY);
            return null;
        }
    }

    /**
     * Outcome handed to callers: file is null in failure results, and parts holds one PartResult
     * per download task.
     */
    public static class DownloadResult {
        public final URI uri;
        public final File file;
        public final List<PartResult> parts;

        private DownloadResult(URI uri, File file, List<PartResult> parts) {
            this.uri = uri;
            this.file = file;
            this.parts = parts;
            if (file != null) {
                CollectionUtils.isEmpty(parts);
            }

        }

        public static DownloadResult ofFailure(URI uri, List<PartResult> errors) {
            return new DownloadResult(uri, (File)null, errors);
        }

        public static DownloadResult ofSuccess(URI uri, File file, List<PartResult> responseStats) {
            return new DownloadResult(uri, file, responseStats);
        }
    }

    /**
     * Runs once the watched future is done: cancels any task still running, then builds a success
     * result or throws DownloadErrorException.
     */
    private final class FinalResultCallable implements Callable<DownloadResult> {
        private final Future<?> partsFuture;

        private List<PartResult> collectParts() {
            // Holds an entry for every download task, failed or not.
            List<PartResult> errors = new ArrayList<>();
            int partIndex = 0;

            DownloadTask task;
            for(Iterator it = MultiPartTaskManager.this.downloadTasks.iterator(); it.hasNext(); ++partIndex) {
                task = (DownloadTask)it.next();
                errors.add(new PartResult(partIndex, task));
            }

            return errors;
        }

        @Override
        public DownloadResult call() {
            // Cancelling after the watched future is done stops only tasks still running, such as
            // the siblings of a failed part; finished tasks ignore it.
            Iterator it = MultiPartTaskManager.this.allTasks.iterator();

            while(it.hasNext()) {
                ListenableFuture<File> task = (ListenableFuture)it.next();
                task.cancel(false);
            }

            try {
                // Already complete when the listener fires, so this returns or throws at once.
                Uninterruptibles.getUninterruptibly(this.partsFuture);
                return DownloadResult.ofSuccess(MultiPartTaskManager.this.uri, MultiPartTaskManager.this.downloadTarget, this.collectParts());
            } catch (ExecutionException e) {
                Log.e("MultiPartTaskManager", "start", e.getCause());
                // A Wi-Fi disconnect keeps the partial target; every other execution failure
                // deletes it.
                if (!(e.getCause() instanceof Task.AbortByWifiDisconnectException) && !MultiPartTaskManager.this.downloadTarget.delete()) {
                    Log.i("MultiPartTaskManager", "downloadTarget delete failed");
                }

                throw new MultiPartTaskManager.DownloadErrorException(e.getCause(), MultiPartTaskManager.this.uri, this.collectParts());
            } catch (Throwable t) {
                Log.e("MultiPartTaskManager", "start", t);
                if (!MultiPartTaskManager.this.downloadTarget.delete()) {
                    Log.i("MultiPartTaskManager", "downloadTarget delete failed");
                }

                throw new MultiPartTaskManager.DownloadErrorException(t, MultiPartTaskManager.this.uri, this.collectParts());
            }
        }

        private FinalResultCallable(Future<?> partsFuture) {
            this.partsFuture = partsFuture;
        }
    }

    /**
     * Carries a failure DownloadResult; the field is transient, so a serialized copy loses it.
     */
    public static final class DownloadErrorException extends RuntimeException {
        public transient final DownloadResult result;

        public DownloadErrorException(Throwable cause, URI uri, Collection<PartResult> errors) {
            super("MultiPartTaskManager", cause);
            // copyOf fixes the part list as it stands when the exception is built.
            this.result = DownloadResult.ofFailure(uri, ImmutableList.copyOf(errors));
        }
    }

    /**
     * Snapshot of one download task: its list position, two of its stats, and the error its future
     * ended with.
     */
    public static final class PartResult {
        public final int index;
        public final int state;
        public final long bytes;
        public final Throwable error;

        PartResult(int index, DownloadTask task) {
            this.index = index;
            DownloadTask.DownloadStats stats = task.getStats();
            // state takes the stats' attempts count, and bytes takes its requestMillis value.
            this.state = stats.attempts;
            this.bytes = stats.requestMillis;
            long responseMillis = stats.responseMillis;
            int failCount = stats.failCount;
            String setting = stats.setting;
            long copyMillis = stats.copyMillis;
            List<Integer> retryIndices = stats.retryIndices;
            List<Integer> failedIndices = stats.failedIndices;

            Throwable err;
            try {
                // Blocks until the task finishes. A null error means success, an
                // ExecutionException yields its cause, and a cancellation yields the
                // CancellationException itself.
                Uninterruptibles.getUninterruptibly(task);
                err = null;
            } catch (ExecutionException e) {
                err = e.getCause();
            } catch (Throwable t) {
                err = t;
            }

            this.error = err;
        }
    }
}
