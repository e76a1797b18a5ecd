/*
 * Holds a NetworkManager response status and an optional exception that describe a failed network
 * task. It can turn them into a RuntimeException or readable text.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;

public class TaskError
{
    private final NetworkManager.ResponseStatus status;
    private final Exception exception;

    public TaskError(NetworkManager.ResponseStatus status, Exception exception)
    {
        this.status = status;
        this.exception = exception;
    }

    public NetworkManager.ResponseStatus getStatus()
    {
        return status;
    }

    public Exception getException()
    {
        return exception;
    }

    /**
     * A null error gives a bare RuntimeException. Otherwise the message is "status=" plus the
     * status, and the stored exception becomes the cause when it is present.
     */
    public static Exception toException(TaskError error)
    {
        if (error == null)
        {
            return new RuntimeException();
        }

        return error.getException() == null
                ? new RuntimeException("status=" + error.getStatus())
                : new RuntimeException("status=" + error.getStatus(), error.getException());
    }

    @Override
    public String toString()
    {
        // A null or OK status counts as no status failure, so the text comes from the exception.
        // Any other status is reported on its own, and the exception is ignored.
        if (status == null || status == NetworkManager.ResponseStatus.OK)
        {
            return exception == null ? "Both mStatus and mException are null" : exception.toString();
        }
        return "mStatus is not OK: " + status.toString();
    }
}
