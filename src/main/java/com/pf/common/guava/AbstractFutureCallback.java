package com.pf.common.guava;

@Deprecated
public abstract class AbstractFutureCallback<V> implements CleanupFutureCallback<V>
{
    public AbstractFutureCallback()
    {
        // Creates an exception that is never thrown.
        new FutureCallbackException();
    }


    /**
     * Empty by default, so subclasses only need onSuccess and onFailure.
     */
    @Override
    public void onFinished()
    {

    }

    /**
     * Called in place of onFailure when the future was cancelled (callbacks added through
     * FutureUtils); by default the cancellation goes to onFailure.
     */
    public void onCancel()
    {
        onFailure(new java.util.concurrent.CancellationException());
    }

    @SuppressWarnings("serial")
    private static class FutureCallbackException extends RuntimeException
    {
    }

}
