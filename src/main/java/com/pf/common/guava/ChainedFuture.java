/*
 * Wraps a ListenableFuture so transforms and callbacks can be chained fluently, with each step
 * returning a ChainedFuture. wrap returns an existing ChainedFuture unchanged, so a delegate is
 * never itself a ChainedFuture. addCallback attaches the callback through FutureUtils and returns
 * a wrapper over the same future. transform and transformAsync return a wrapper over the new
 * derived future.
 */
package com.pf.common.guava;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

public final class ChainedFuture<V> extends ForwardingListenableFuture.SimpleForwardingListenableFuture<V>
{
    private ChainedFuture(ListenableFuture<V> delegate)
    {
        super(delegate);
    }

    public static <V> ChainedFuture<V> wrap(ListenableFuture<V> future)
    {
        return future instanceof ChainedFuture ? (ChainedFuture<V>)future : new ChainedFuture<V>(future);
    }

    /**
     * Rewrapping gives a new ChainedFuture around the same delegate, so results and cancellation
     * are shared with this one.
     */
    public ChainedFuture<V> addCallback(FutureCallback<? super V> callback, Executor executor)
    {
        ListenableFuture<V> future = delegate();
        FutureUtils.addCallback(future, callback, executor);
        return wrap(future);
    }

    public ChainedFuture<V> addCallback(FutureCallback<? super V> callback)
    {
        ListenableFuture<V> future = delegate();
        FutureUtils.addCallback(future, callback);
        return wrap(future);
    }

    public <O> ChainedFuture<O> transform(Function<? super V, ? extends O> function)
    {
        // With directExecutor, the function runs on the thread that completes the input, or on the
        // caller if the input is already done, so it should be quick.
        return wrap(Futures.transform(delegate(), function, MoreExecutors.directExecutor()));
    }

    public <O> ChainedFuture<O> transform(Function<? super V,? extends O> function, Executor executor) {
        return wrap(Futures.transform(delegate(), function, executor));
    }

    public <O> ChainedFuture<O> transformAsync(AsyncFunction<? super V, ? extends O> function)
    {
        return wrap(Futures.transformAsync(delegate(), function, MoreExecutors.directExecutor()));
    }

    public <O> ChainedFuture<O> transformAsync(AsyncFunction<? super V, ? extends O> function, Executor executor)
    {
        return wrap(Futures.transformAsync(delegate(), function, executor));
    }
}
