package com.pf.common.guava;

import com.google.common.util.concurrent.FutureCallback;

/**
 * Guava never calls onFinally itself; FutureCallbacks wraps the callback to do so.
 */
public interface FinallyFutureCallback<V> extends FutureCallback<V> {

	/**
	 * This method is always called when the future is finished (done, cancelled,
	 * either by successful, failed or even by cancel), no matter it's successful or not.
	 *
	 * This method is called after {@link #onSuccess} or {@link #onFailure}.
	 *
	 */
	void onFinally();

}
