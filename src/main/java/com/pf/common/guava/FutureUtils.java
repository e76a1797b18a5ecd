/*
 * Attaches callbacks to Guava futures and reads results without checked exceptions. addCallback
 * defaults to CallingThread.MAIN and passes CleanupFutureCallback instances through
 * CallbackAdapter. The adapter runs onFinished after each outcome and sends the cancellation of an
 * AbstractFutureCallback to onCancel. getUnchecked blocks until the future is done.
 */
package com.pf.common.guava;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.SneakyThrow;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public final class FutureUtils
{
    public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback)
    {
        return addCallback(future, callback, CallingThread.MAIN);
    }
    
    public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor)
    {
        //->Para: callback, To indicate when the whole business finishes, a wrap which called 'CallbackAdapter' captures and tracks the completion of the two methods(onSuccess, onFailure).
        Futures.addCallback(future, callback instanceof CleanupFutureCallback ? adapt((CleanupFutureCallback)callback) : callback, executor);
        // The same future is returned, not a derived one, so more calls can be made on it.
        return future;
    }
    
    public static <V> FutureCallback<V> adapt(CleanupFutureCallback<V> callback)
    {
        return new CallbackAdapter<V>(callback);
    }
    
    public static <V> V  getUnchecked(Future<V> future)
    {
        try
        {
            // Interrupts during the wait are put off until the value is ready. A cancelled future
            // throws CancellationException, which passes out unchanged.
            return Uninterruptibles.getUninterruptibly(future);
        }
        catch (ExecutionException e)
        {
            // Rethrows the cause of the ExecutionException, checked or not, instead of wrapping
            // it; the throw null after it ends the catch path so no return value is needed.
            SneakyThrow.sneakyThrow(e.getCause());
            throw null;
        }
    }
    
    private static class CallbackAdapter<V> implements FutureCallback<V>
    {
        private final CleanupFutureCallback<V> callback;
        
        CallbackAdapter(CleanupFutureCallback<V> callback)
        {
            ObjectHelper.checkNotNull(callback);
            this.callback = callback;
        }

        @Override
        public void onFailure(Throwable t)
        {
            try
            {
                // Cancellation goes to onCancel only for an AbstractFutureCallback; other
                // callbacks, and any other throwable, reach onFailure.
                if (t instanceof java.util.concurrent.CancellationException && this.callback instanceof AbstractFutureCallback)
                    ((AbstractFutureCallback<V>) this.callback).onCancel();
                else
                this.callback.onFailure(t);
            }
            finally
            {
                // The finally runs onFinished even when onFailure or onCancel throws, and that
                // exception still propagates afterwards.
                this.callback.onFinished();
            }
        }

        @Override
        public void onSuccess(V result)
        {
            try
            {
                this.callback.onSuccess(result);
            }
            finally
            {
                this.callback.onFinished();
            }
        }
    }
}
