package com.pf.common.guava;

import com.pf.common.utility.Log;

/**
 * Default {@link CleanupFutureCallback} that ignores results and logs failures.
 */
public class FutureSuccessCallback<V> implements CleanupFutureCallback<V>
{
    @Override
    public void onSuccess(V result)
    {
    }

    @Override
    public void onFailure(Throwable throwable)
    {
        // Failures are logged under the tag DefaultFutureCallback. Success and finish do nothing.
        Log.logException("DefaultFutureCallback", "onFailure", throwable);
    }

    @Override
    public void onFinished()
    {
    }
}
