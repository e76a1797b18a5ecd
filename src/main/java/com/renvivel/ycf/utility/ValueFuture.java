/*
 * A Future whose value is handed in through set instead of being computed. All state is guarded by
 * the object's monitor. set and cancel each complete it once, the first call to arrive wins, and
 * notifyAll wakes the threads blocked in either get.
 */
package com.renvivel.ycf.utility;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ValueFuture<V> implements Future<V> {
    private boolean done;
    private boolean cancelled;
    private V result;
    private Throwable throwable;

    private synchronized void setInternal(V result, Throwable throwable) {
        // Later completions are ignored, so a set after cancel, or a second set, changes nothing.
        if (done)
            return;

        done = true;

        if (throwable != null)
            this.throwable = throwable;
        else
            this.result = result;

        this.notifyAll();
    }

    public void set(V result) {
        setInternal(result, null);
    }

    @Override
    final public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (done)
            return false;
        else {
            // onCancel can veto; when it returns false nothing changes and waiting getters keep
            // waiting.
            if (!onCancel(mayInterruptIfRunning))
                return false;

            done = true;
            cancelled = true;
            this.notifyAll();
            return true;
        }
    }

    protected boolean onCancel(boolean mayInterruptIfRunning) {
        return true;
    }

    @Override
    public synchronized V get() {
        try {
            // The loop rechecks done after each wake, which covers spurious wakeups.
            while (!isDone())
                this.wait();

            if (isCancelled())
                throw new CancellationException();
            else if (throwable != null)
                throw new ExecutionException(throwable);
            else
                return result;
        } catch (Throwable t) {
            // sneakyThrow rethrows the caught throwable unchanged, so InterruptedException and
            // ExecutionException leave get() even though it declares neither.
            throw sneakyThrow(t);
        }
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        final long started = System.nanoTime();
        final long deadline = started + unit.toNanos(timeout);

        synchronized (this) {
            long now = started;
            while (!isDone() && now < deadline) {
                // Waits at least 1 ms: a remaining 500 µs converts to 0 ms, and wait(0) would
                // block with no limit.
                this.wait(Math.max(1L, TimeUnit.NANOSECONDS.toMillis(deadline - now)));
                now = System.nanoTime();
            }

            if (!isDone())
                throw new TimeoutException();

            if (isCancelled())
                throw new CancellationException();
            else if (throwable != null)
                throw new ExecutionException(throwable);
            else
                return result;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }
}
