/*
 * Registers Guava future callbacks and delivers them on the main thread through CallingThread.MAIN
 * unless an executor is given. A FinallyFutureCallback is wrapped in an adapter that runs
 * onFinally after onSuccess or onFailure, which adds a finally step to Guava's plain
 * FutureCallback contract. The future itself is returned so calls can be chained.
 */
package com.pf.common.guava;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.objects.ObjectUtils;

import java.util.concurrent.Executor;

public final class FutureCallbacks {

	/**
	 * The callback is always executed at main thread.
	 *
	 * If you are waiting the callback at background thread, use {@link #addCallback(ListenableFuture, FutureCallback, Executor)} instead.
	 *
	 * @see com.google.common.util.concurrent.Futures#addCallback(ListenableFuture, FutureCallback, Executor)
	 * @see #addCallback(ListenableFuture, FutureCallback, java.util.concurrent.Executor)
	 */
	public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback) {
		return addCallback(future, callback, CallingThread.MAIN);
	}

	public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
		// The instanceof check decides whether to wrap; any other callback reaches Guava
		// unchanged.
		Futures.addCallback(future, (callback instanceof FinallyFutureCallback)
				? FutureCallbacks.toGuavaCallback((FinallyFutureCallback<V>)callback) : callback, executor);

		return future;
	}

	public static <V> FutureCallback<V> toGuavaCallback(FinallyFutureCallback<V> callback) {
		return new FinallyCallbackAdapter<V>(callback);
	}

	private static class FinallyCallbackAdapter<V> implements FutureCallback<V> {
		private final FinallyFutureCallback<V> delegate;

		public FinallyCallbackAdapter(FinallyFutureCallback<V> delegate) {
			this.delegate = ObjectUtils.requireNonNull(delegate);
		}

		@Override
		public void onSuccess(V value) {
			// try/finally runs onFinally even when onSuccess throws; if onFinally also throws, its
			// exception replaces the earlier one.
			try {
				delegate.onSuccess(value);
			} finally {
				delegate.onFinally();
			}
		}

		@Override
		public void onFailure(Throwable e) {
			try {
				delegate.onFailure(e);
			} finally {
				delegate.onFinally();
			}
		}
	}

}
