package com.pf.common.guava;

import com.google.common.util.concurrent.FutureCallback;

/**
 * A {@link FutureCallback} with an extra {@link #onFinished()} method.
 */
public interface CleanupFutureCallback<V> extends FutureCallback<V>
{
    /**
     * Called after onSuccess or onFailure, even if they throw, when the callback
     * is added through {@link FutureUtils}.
     */
    void onFinished();
}
