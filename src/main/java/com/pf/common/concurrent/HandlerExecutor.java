/*
 * Adapts an Android Handler to the ExecutorService and ScheduledExecutorService interfaces,
 * running every task on the handler's thread. Futures from the schedule methods and tasks from
 * execute all go through postRunnable. That method passes each runnable through the decorate hook
 * and posts it with a delay in milliseconds. The executor has no lifecycle: it never reports
 * shutdown or termination. Shutdown, awaiting termination and periodic scheduling all throw
 * UnsupportedOperationException. A lazily created shared instance targets the main looper.
 */
package com.pf.common.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.pf.common.objects.ObjectHelper;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class HandlerExecutor extends AbstractExecutorService implements ScheduledExecutorService
{
    /**
     * Presents a posted task's future as a ScheduledFuture; cancel, get and the done checks go
     * straight to the wrapped future, while the delay is fixed when scheduling takes place.
     */
    private final static class HandlerFuture<V> implements ScheduledFuture<V>
    {
        private final Future<V> future;
        private final long delayNanos;


        private HandlerFuture (Future<V> future, long delay, TimeUnit unit)
        {
            ObjectHelper.checkNotNull (future);
            this.future = future;
            this.delayNanos = unit.toNanos (delay);
        }


        @Override
        public boolean cancel (boolean interrupt)
        {
            return future.cancel (interrupt);
        }


        /**
         * Orders this task by its stored delay against the other's reported delay; with 100 ms
         * here and 250 ms there, Long.compare gives a negative result.
         */
        @Override
        public int compareTo (Delayed another)
        {
            if (another == this)
            {
                return 0; // 自分と比較されても0
            }
            else
            {
                long anotherDelayNanos = another.getDelay (TimeUnit.NANOSECONDS);
                return Long.compare (delayNanos, anotherDelayNanos);
            }
        }


        @Override
        public V get () throws InterruptedException, ExecutionException
        {
            return future.get ();
        }


        @Override
        public V get (long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
        {
            return future.get (timeout, unit);
        }


        /**
         * Returns the original delay converted to the requested unit, not a countdown; a stored
         * 1500 ms asked for in seconds gives 1.
         */
        @Override
        public long getDelay (TimeUnit unit)
        {
            return unit.convert (delayNanos, TimeUnit.NANOSECONDS);
        }


        @Override
        public boolean isCancelled ()
        {
            return future.isCancelled ();
        }


        @Override
        public boolean isDone ()
        {
            return future.isDone ();
        }
    }

    /**
     * Holder idiom: the shared instance is created on the first call to getMain, and class
     * initialization guarantees this happens once even across threads.
     */
    private final static class MainHolder
    {
        static final HandlerExecutor instance = new HandlerExecutor (Looper.getMainLooper ());
    }

    /**
     * Protected so that subclasses can reach the handler that every task is posted to.
     */
    protected final Handler handler;


    public HandlerExecutor (Handler handler)
    {
        ObjectHelper.checkNotNullWithMessage (handler, "handler == null");

        this.handler = handler;
    }


    public HandlerExecutor (Looper looper)
    {
        this (newHandler (looper));
    }


    // Checks the looper before the Handler is created for it
    private static Handler newHandler (Looper looper)
    {
        ObjectHelper.checkNotNullWithMessage (looper, "looper == null");

        return new Handler (looper);
    }


    public static HandlerExecutor getMain ()
    {
        return MainHolder.instance;
    }


    private <V> ScheduledFuture<V> scheduleFuture (RunnableFuture<V> future, long delay, TimeUnit unit)
    {
        // Posts before returning, so the future is already queued when the caller gets it; the
        // delay is truncated to milliseconds, so 1500 microseconds becomes 1 ms.
        postRunnable (future, unit.toMillis (delay));

        return new HandlerFuture<V> (future, delay, unit);
    }


    @Override
    public boolean awaitTermination (long timeout, TimeUnit unit)
    {
        throw new UnsupportedOperationException ();
    }


    /**
     * Applied to every posted runnable, including futures from schedule; the default returns the
     * command unchanged.
     */
    protected Runnable decorate (Runnable command)
    {
        return command;
    }


    @Override
    public final void execute (Runnable command)
    {
        // Null commands are rejected here; a zero delay still queues the command behind earlier
        // messages rather than running it inline.
        ObjectHelper.checkNotNullWithMessage (command, "command == null");

        postRunnable (command, 0L);
    }


    @Override
    public boolean isShutdown ()
    {
        return false;
    }


    @Override
    public boolean isTerminated ()
    {
        return false;
    }


    protected void postRunnable (Runnable command, long delayMillis)
    {
        Runnable decorated = decorate (command);

        // postDelayed returns false when the looper is exiting, so a task that could never run
        // fails here instead of being silently dropped.
        if (! handler.postDelayed (decorated, delayMillis))
        {
            throw new IllegalStateException ();
        }
    }


    @Override
    public <V> ScheduledFuture<V> schedule (Callable<V> callable, long delay, TimeUnit unit)
    {
        return scheduleFuture (newTaskFor (callable), delay, unit);
    }


    @Override
    public ScheduledFuture<?> schedule (Runnable command, long delay, TimeUnit unit)
    {
        // Runnable tasks carry a null result, so get returns null once they have run.
        return scheduleFuture (newTaskFor (command, null), delay, unit);
    }


    @Override
    public ScheduledFuture<?> scheduleAtFixedRate (Runnable command, long initialDelay, long period, TimeUnit unit)
    {
        throw new UnsupportedOperationException ();
    }


    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay (Runnable command, long initialDelay, long delay, TimeUnit unit)
    {
        throw new UnsupportedOperationException ();
    }


    @Override
    public void shutdown ()
    {
        throw new UnsupportedOperationException ();
    }


    @Override
    public List<Runnable> shutdownNow ()
    {
        throw new UnsupportedOperationException ();
    }
}
