package com.pf.common.utility;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A task that turns a parameter into a result on a background thread, and promises the result to
 * whoever asks: {@link #done(TaskCallback)} callbacks hear the result, the error or the cancel on
 * the main thread, and {@link #then(PromisedTask)} runs a next task with the result (an error or a
 * cancel passes down the chain).
 * <p>
 * The work is the first of {@link #run}, {@link #doInBackground}, {@link #process},
 * {@link #performRequest} and {@link #convert} that a subclass overrides (each passes to the next
 * by default; the last passes the parameter through). It fails by throwing, by
 * {@link #fail(TaskError)} or by {@link #reportError(int)}. A work may hand its outcome to another
 * task: {@link #forwardResultTo(PromisedTask)} makes the other task end as this one ends.
 */
public class PromisedTask<Param, Progress, Result> {
    private static final String TAG = "PromisedTask";

    /** Error code of a task that was cancelled. */
    public static final int ERROR_CANCELLED = Integer.MIN_VALUE + 5;

    /** Error code of a task that did not end within its timeout (NetTask's E_TIMEOUT). */
    public static final int ERROR_TIMEOUT = -6;

    public static final Executor BACKGROUND_EXECUTOR;

    static {
        final AtomicInteger count = new AtomicInteger();
        // A task may wait for another one (get()): no task waits in a queue, a busy pool takes a new thread.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(4, Integer.MAX_VALUE, 30, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "PromisedTask #" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(true);
        BACKGROUND_EXECUTOR = executor;
    }

    private static Handler mainHandler;

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    /** Why a task failed: an error code, a message, and the cause if there was one. */
    public static class TaskError extends Exception {
        public int errorCode;
        public String message;

        public TaskError() {
            super();
        }

        public TaskError(Throwable cause) {
            super(cause);
            message = cause != null ? cause.getMessage() : null;
        }

        public TaskError(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.message = errorMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMessage(String errorMessage) {
            this.message = errorMessage;
        }

        @Override
        public String getMessage() {
            return message != null ? message : super.getMessage();
        }

        @Override
        public String toString() {
            return "TaskError{code=" + errorCode + ", message=" + getMessage() + "}";
        }
    }

    /**
     * Hears how a task ended, on the main thread. Each group of hooks passes to the next by
     * default: onDone, onSuccess, onResult, onResponse for a result; onError(TaskError),
     * onError(int), onFailure(int), onFailure() for an error; onCancelled, onCancel for a cancel.
     */
    public abstract static class TaskCallback<Result> {
        protected void onDone(Result result) {
            onSuccess(result);
        }

        protected void onSuccess(Result result) {
            onResult(result);
        }

        protected void onResult(Result result) {
            onResponse(result);
        }

        protected void onResponse(Result result) {
        }

        protected void onError(TaskError error) {
            onError(error.getErrorCode());
        }

        protected void onError(int errorCode) {
            onFailure(errorCode);
        }

        protected void onFailure(int errorCode) {
            onFailure();
        }

        protected void onFailure() {
        }

        protected void onCancelled() {
            onCancel();
        }

        protected void onCancel() {
        }
    }

    /** The same hooks as TaskCallback. */
    public abstract static class Callback<Result> extends TaskCallback<Result> {
    }

    private enum State { PENDING, RUNNING, DONE, FAILED, CANCELLED }

    /** Hears the end of a task on the thread that ends it. */
    private interface Listener<R> {
        void onDone(R result);

        void onFailed(TaskError error);

        void onCancelled();
    }

    private final Object lock = new Object();
    private final List<TaskCallback<? super Result>> callbacks = new ArrayList<>();
    private final List<Listener<Result>> listeners = new ArrayList<>();
    private final List<PromisedTask<?, ?, ?>> children = new ArrayList<>();
    /** The tasks linked after this one by then(), in order. */
    private final List<PromisedTask<?, ?, ?>> followers = new ArrayList<>();
    private State state = State.PENDING;
    private Result result;
    private TaskError error;
    private volatile boolean cancelled;
    private volatile boolean forwarded;
    private volatile TaskError reportedError;
    private volatile Thread worker;
    private long delayMs;
    private long timeoutMs;
    private Executor executor = BACKGROUND_EXECUTOR;
    private boolean inlineExecutor;

    /**
     * The task that {@link #then(PromisedTask)} linked last after this one. A work that sets it to
     * null (or to another task) before it ends keeps this task from handing its outcome and its
     * progress to that task, e.g. after linking it behind tasks of its own.
     */
    protected volatile PromisedTask<?, ?, ?> nextTask;

    public PromisedTask() {
    }

    // running

    /** Runs the task with param on its executor, after the delay set by setDelay. */
    public PromisedTask<Param, Progress, Result> execute(Param param) {
        execute(inlineExecutor ? null : executor, param);
        return this;
    }

    public PromisedTask<Param, Progress, Result> executeOnExecutor(Executor executor, Param param) {
        execute(executor, param);
        return this;
    }

    /** Starts the work on executor (on this thread when it is null); a task starts once. */
    protected void execute(Executor executor, final Param param) {
        synchronized (lock) {
            if (state != State.PENDING) {
                Log.w(TAG, "execute: already " + state, new IllegalStateException());
                return;
            }
            state = State.RUNNING;
        }
        if (timeoutMs > 0) {
            mainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TaskError timeout = new TaskError(ERROR_TIMEOUT, "timeout");
                    if (!isDone()) {
                        finishWithError(timeout);
                        interruptWork();
                    }
                }
            }, timeoutMs);
        }
        Runnable job = new Runnable() {
            @Override
            public void run() {
                work(param);
            }
        };
        if (executor == null) {
            job.run();
        } else {
            executor.execute(job);
        }
    }

    /** The executor the work runs on; null runs it on the thread that starts the task. */
    public PromisedTask<Param, Progress, Result> setExecutor(Executor executor) {
        this.inlineExecutor = executor == null;
        this.executor = executor != null ? executor : BACKGROUND_EXECUTOR;
        return this;
    }

    public PromisedTask<Param, Progress, Result> setDelay(long delayMs) {
        this.delayMs = delayMs;
        return this;
    }

    /** The task fails with {@link #ERROR_TIMEOUT} if it has not ended this long after it starts. */
    public PromisedTask<Param, Progress, Result> setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    private void interruptWork() {
        Thread t = worker;
        if (t != null) {
            t.interrupt();
        }
    }

    private void work(Param param) {
        worker = Thread.currentThread();
        try {
            if (delayMs > 0) {
                Thread.sleep(delayMs);
            }
            if (cancelled) {
                return;
            }
            Result r = run(param);
            TaskError reported = reportedError;
            if (cancelled) {
                return;
            } else if (reported != null) {
                finishWithError(reported);
            } else if (!forwarded) {
                finish(r);
            }
        } catch (TaskError e) {
            if (!cancelled) {
                finishWithError(e);
            }
        } catch (Throwable t) {
            if (!(t instanceof InterruptedException)) {
                Log.e(TAG, "work", t);
            }
            if (!cancelled) {
                finishWithError(new TaskError(t));
            }
        } finally {
            worker = null;
            Thread.interrupted();
        }
    }

    // the work: the first hook a subclass overrides does it

    protected Result run(Param param) throws Throwable {
        return doInBackground(param);
    }

    protected Result doInBackground(Param param) throws Throwable {
        return process(param);
    }

    protected Result process(Param param) throws Throwable {
        return performRequest(param);
    }

    protected Result performRequest(Param param) throws Throwable {
        return convert(param);
    }

    /** The end of the work hooks: a task that overrides none passes its parameter on. */
    @SuppressWarnings("unchecked")
    protected Result convert(Param param) throws Throwable {
        return (Result) param;
    }

    /** Throws t unchecked; written "throw sneakyThrow(t)" so the compiler sees the end. */
    protected static RuntimeException sneakyThrow(Throwable t) {
        return PromisedTask.<RuntimeException>throwAs(t);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T throwAs(Throwable t) throws T {
        throw (T) t;
    }

    // progress

    /**
     * Reports the progress of the work: a Float or Double is a fraction (0.5 is 50 percent), any
     * other number a percent. {@link #onProgress(int)} hears it on the main thread.
     */
    protected void publishProgress(final Progress value) {
        if (!(value instanceof Number)) {
            return;
        }
        final Number number = (Number) value;
        final int percent = number instanceof Float || number instanceof Double
                ? Math.round(number.floatValue() * 100) : number.intValue();
        onMainThread(new Runnable() {
            @Override
            public void run() {
                onProgress(percent);
            }
        });
    }

    /** The progress of this task in percent, on the main thread; by default handed on to the tasks after it. */
    protected void onProgress(int percent) {
        final List<PromisedTask<?, ?, ?>> linked = new ArrayList<>();
        synchronized (lock) {
            for (PromisedTask<?, ?, ?> next : followers) {
                if (!isDetached(next)) {
                    linked.add(next);
                }
            }
        }
        for (PromisedTask<?, ?, ?> next : linked) {
            next.onProgress(percent);
        }
    }

    // failing

    /** Marks the running task failed with code; it ends with that error when its work returns. */
    public void reportError(int errorCode) {
        reportError(new TaskError(errorCode, null));
    }

    public void reportError(TaskError e) {
        reportedError = e;
    }

    /** Ends the task with the error at once. */
    public void fail(TaskError e) {
        final TaskError error = e != null ? e : new TaskError();
        if (isCancelled()) {
            // A work that cancelled itself still hears its own fail (DeepLinkActivity's cached-post task falls back to
            // the network in onError); its callbacks were told of the cancel.
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    onError(error);
                }
            });
            return;
        }
        finishWithError(error);
    }

    public void fail(int errorCode) {
        fail(new TaskError(errorCode, null));
    }

    public void cancel() {
        cancel(true);
    }

    /** Cancels the task, its sub-tasks and the tasks after it; mayInterrupt interrupts its work. */
    public boolean cancel(boolean mayInterrupt) {
        final List<TaskCallback<? super Result>> toNotify;
        final List<Listener<Result>> toTell;
        final List<PromisedTask<?, ?, ?>> subTasks;
        synchronized (lock) {
            if (state == State.DONE || state == State.FAILED || state == State.CANCELLED) {
                return false;
            }
            cancelled = true;
            state = State.CANCELLED;
            toNotify = new ArrayList<>(callbacks);
            toTell = new ArrayList<>(listeners);
            subTasks = new ArrayList<>(children);
            lock.notifyAll();
        }
        if (mayInterrupt) {
            interruptWork();
        }
        for (PromisedTask<?, ?, ?> child : subTasks) {
            child.cancel(mayInterrupt);
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                onCancelled();
                for (TaskCallback<? super Result> callback : toNotify) {
                    callback.onCancelled();
                }
            }
        });
        for (Listener<Result> listener : toTell) {
            listener.onCancelled();
        }
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isDone() {
        synchronized (lock) {
            return state == State.DONE || state == State.FAILED || state == State.CANCELLED;
        }
    }

    // ending

    private void finish(final Result r) {
        final List<TaskCallback<? super Result>> toNotify;
        final List<Listener<Result>> toTell;
        synchronized (lock) {
            if (state == State.DONE || state == State.FAILED || state == State.CANCELLED) {
                return;
            }
            state = State.DONE;
            result = r;
            toNotify = new ArrayList<>(callbacks);
            toTell = new ArrayList<>(listeners);
            lock.notifyAll();
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                onPostExecute(r);
                for (TaskCallback<? super Result> callback : toNotify) {
                    callback.onDone(r);
                }
            }
        });
        for (Listener<Result> listener : toTell) {
            listener.onDone(r);
        }
    }

    private void finishWithError(final TaskError e) {
        final List<TaskCallback<? super Result>> toNotify;
        final List<Listener<Result>> toTell;
        synchronized (lock) {
            if (state == State.DONE || state == State.FAILED || state == State.CANCELLED) {
                return;
            }
            state = State.FAILED;
            error = e;
            toNotify = new ArrayList<>(callbacks);
            toTell = new ArrayList<>(listeners);
            lock.notifyAll();
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                onError(e);
                for (TaskCallback<? super Result> callback : toNotify) {
                    callback.onError(e);
                }
            }
        });
        for (Listener<Result> listener : toTell) {
            listener.onFailed(e);
        }
    }

    /** Ends a task that was never started with the error of the task before it. */
    private void failFromUpstream(TaskError e) {
        synchronized (lock) {
            if (state == State.PENDING) {
                state = State.RUNNING;
            }
        }
        finishWithError(e);
    }

    /** Tells listener how the task ends; at once if it has ended. */
    private void listen(Listener<Result> listener) {
        final State s;
        synchronized (lock) {
            s = state;
            if (s == State.PENDING || s == State.RUNNING) {
                listeners.add(listener);
                return;
            }
        }
        if (s == State.DONE) {
            listener.onDone(result);
        } else if (s == State.FAILED) {
            listener.onFailed(error);
        } else {
            listener.onCancelled();
        }
    }

    /** Waits for the end of the task; its result, or its error thrown. */
    public Result get() throws InterruptedException, TaskError {
        synchronized (lock) {
            while (state == State.PENDING || state == State.RUNNING) {
                lock.wait();
            }
            if (state == State.FAILED) {
                throw error;
            }
            if (state == State.CANCELLED) {
                TaskError reported = reportedError;
                throw reported != null ? reported : new TaskError(ERROR_CANCELLED, "cancelled");
            }
            return result;
        }
    }

    // hooks of the task itself, on the main thread after it has ended; each passes to the next by
    // default. onCompleted and onError(TaskError) also end a task that has not ended yet, so a
    // work that hands off may end its task by calling them.

    protected synchronized void onPostExecute(Result r) {
        onFinished(r);
    }

    protected synchronized void onFinished(Result r) {
        onResult(r);
    }

    protected synchronized void onResult(Result r) {
        complete(r);
    }

    protected synchronized void complete(Result r) {
        onDone(r);
    }

    protected synchronized void onDone(Result r) {
        onCompleted(r);
    }

    protected synchronized void onCompleted(Result r) {
        finish(r);
    }

    protected void onError(TaskError e) {
        finishWithError(e);
        onError(e.getErrorCode());
    }

    protected void onError(int errorCode) {
    }

    protected void onCancelled() {
    }

    // promises

    /** The callback hears how the task ends, on the main thread; at once if it has ended. */
    public PromisedTask<Param, Progress, Result> done(final TaskCallback<? super Result> callback) {
        final State s;
        final Result r;
        final TaskError e;
        synchronized (lock) {
            s = state;
            r = result;
            e = error;
            if (s == State.PENDING || s == State.RUNNING) {
                callbacks.add(callback);
                return this;
            }
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (s == State.DONE) {
                    callback.onDone(r);
                } else if (s == State.FAILED) {
                    callback.onError(e);
                } else {
                    callback.onCancelled();
                }
            }
        });
        return this;
    }

    /**
     * Runs next with this task's result when it ends well; an error or a cancel of this task ends
     * next the same way. Returns next.
     */
    public <T extends PromisedTask<?, ?, ?>> T then(final T next) {
        @SuppressWarnings("unchecked")
        final PromisedTask<Object, ?, ?> target = (PromisedTask<Object, ?, ?>) next;
        synchronized (lock) {
            followers.add(next);
            nextTask = next;
        }
        listen(new Listener<Result>() {
            @Override
            public void onDone(Result r) {
                if (handsOnTo(next)) {
                    target.execute(r);
                }
            }

            @Override
            public void onFailed(TaskError e) {
                if (handsOnTo(next)) {
                    target.failFromUpstream(e);
                }
            }

            @Override
            public void onCancelled() {
                if (handsOnTo(next)) {
                    target.cancel(true);
                }
            }
        });
        return next;
    }

    /** A follower is detached when it was linked last and the work has since moved nextTask off it. */
    private boolean isDetached(PromisedTask<?, ?, ?> next) {
        return followers.get(followers.size() - 1) == next && nextTask != next;
    }

    private boolean handsOnTo(PromisedTask<?, ?, ?> next) {
        synchronized (lock) {
            return !isDetached(next);
        }
    }

    /**
     * The target ends as this task ends, with the same result, error or cancel; a target whose
     * work calls this does not end with what its work returns.
     */
    public <T extends PromisedTask<?, ?, ?>> T forwardResultTo(final T target) {
        @SuppressWarnings("unchecked")
        final PromisedTask<?, ?, Object> to = (PromisedTask<?, ?, Object>) target;
        to.forwarded = true;
        listen(new Listener<Result>() {
            @Override
            public void onDone(Result r) {
                to.finish(r);
            }

            @Override
            public void onFailed(TaskError e) {
                to.finishWithError(e);
            }

            @Override
            public void onCancelled() {
                to.cancel(true);
            }
        });
        return target;
    }

    /** A sub-task of this one: cancelling this task cancels it. Returns the child, so a chain can go on from it. */
    public <T extends PromisedTask<?, ?, ?>> T trackSubTask(T child) {
        boolean cancelNow;
        synchronized (lock) {
            cancelNow = state == State.CANCELLED;
            if (!cancelNow) {
                children.add(child);
            }
        }
        if (cancelNow) {
            child.cancel(true);
        }
        return child;
    }

    /** A Single of the result (an error if the result is null, the task fails or is cancelled). */
    public io.reactivex.Single<Result> toRx() {
        return io.reactivex.Single.create(new io.reactivex.SingleOnSubscribe<Result>() {
            @Override
            public void subscribe(final io.reactivex.SingleEmitter<Result> emitter) {
                listen(new Listener<Result>() {
                    @Override
                    public void onDone(Result r) {
                        if (r != null) {
                            emitter.onSuccess(r);
                        } else {
                            emitter.onError(new java.util.NoSuchElementException("null result"));
                        }
                    }

                    @Override
                    public void onFailed(TaskError e) {
                        emitter.onError(e);
                    }

                    @Override
                    public void onCancelled() {
                        emitter.onError(new java.util.concurrent.CancellationException());
                    }
                });
            }
        });
    }

    /** A Completable that completes when the task ends well. */
    public io.reactivex.Completable toCompletable() {
        return io.reactivex.Completable.create(new io.reactivex.CompletableOnSubscribe() {
            @Override
            public void subscribe(final io.reactivex.CompletableEmitter emitter) {
                listen(new Listener<Result>() {
                    @Override
                    public void onDone(Result r) {
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailed(TaskError e) {
                        emitter.onError(e);
                    }

                    @Override
                    public void onCancelled() {
                        emitter.onError(new java.util.concurrent.CancellationException());
                    }
                });
            }
        });
    }

    /**
     * One task made of attempts: the first attempt runs with the parameter, and each failed
     * attempt hands the same parameter to the next one. The result is the first success; the
     * error is the last attempt's.
     */
    public static <P, Pr, R> PromisedTask<P, Pr, R> chain(final List<? extends PromisedTask<P, Pr, R>> attempts) {
        return new AttemptChain<>(new ArrayList<PromisedTask<P, Pr, R>>(attempts));
    }

    private static final class AttemptChain<P, Pr, R> extends PromisedTask<P, Pr, R> {
        private final List<PromisedTask<P, Pr, R>> attempts;

        AttemptChain(List<PromisedTask<P, Pr, R>> attempts) {
            this.attempts = attempts;
        }

        @Override
        protected R run(P param) throws Throwable {
            TaskError last = new TaskError();
            for (PromisedTask<P, Pr, R> attempt : attempts) {
                if (isCancelled()) {
                    attempt.cancel(true);
                    continue;
                }
                trackSubTask(attempt);
                attempt.setExecutor(null);
                attempt.execute(param);
                try {
                    return attempt.get();
                } catch (TaskError e) {
                    last = e;
                }
            }
            throw last;
        }
    }

    /**
     * A task that ends when all the tasks have ended well, with their results in order; the first
     * error or cancel ends it. It is running from the start: the tasks are started by their own
     * callers.
     */
    public static <R> PromisedTask<Void, Void, List<R>> whenAll(final List<? extends PromisedTask<?, ?, R>> tasks) {
        final PromisedTask<Void, Void, List<R>> all = new PromisedTask<>();
        synchronized (all.lock) {
            all.state = State.RUNNING;
        }
        final Object[] results = new Object[tasks.size()];
        final AtomicInteger left = new AtomicInteger(tasks.size());
        if (tasks.isEmpty()) {
            all.finish(new ArrayList<R>());
            return all;
        }
        for (int i = 0; i < tasks.size(); i++) {
            final int index = i;
            final PromisedTask<?, ?, R> task = tasks.get(i);
            all.trackSubTask(task);
            task.listen(new Listener<R>() {
                @Override
                @SuppressWarnings("unchecked")
                public void onDone(R r) {
                    results[index] = r;
                    if (left.decrementAndGet() == 0) {
                        List<R> list = new ArrayList<>();
                        for (Object o : results) {
                            list.add((R) o);
                        }
                        all.finish(list);
                    }
                }

                @Override
                public void onFailed(TaskError e) {
                    all.finishWithError(e);
                }

                @Override
                public void onCancelled() {
                    all.cancel(true);
                }
            });
        }
        return all;
    }
}
