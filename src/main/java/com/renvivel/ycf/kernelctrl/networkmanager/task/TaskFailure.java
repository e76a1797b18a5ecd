/*
 * Carries why a network task failed: a response status, an exception, or both, and either may be
 * null.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;

public class TaskFailure {
    private final NetworkManager.ResponseStatus mStatus;
    private final Exception mException;

    public TaskFailure(NetworkManager.ResponseStatus aStatus, Exception aException) {
        mStatus = aStatus;
        mException = aException;
    }

    /**
     * Convert TaskFailure to RuntimeException object.
     * It will never return null.
     *
     * @param aTaskFailure task failure object.
     * @return RuntimeException object.
     */
    public static Exception toRuntimeException(TaskFailure aTaskFailure) {
        if (aTaskFailure == null) {
            return new RuntimeException();
        }

        // The message is always "status=" followed by the status, for example status=ERROR, or
        // status=null for a failure built only from an exception; an exception, when present,
        // becomes the cause.
        String fullMessage =
                aTaskFailure.getException() != null
                        ? "status=" + aTaskFailure.getStatus()
                        : "status=" + aTaskFailure.getStatus();

        return aTaskFailure.getException() == null
                ? new RuntimeException(fullMessage)
                : new RuntimeException(fullMessage, aTaskFailure.getException());
    }

    public Exception getException() {
        return mException;
    }

    public NetworkManager.ResponseStatus getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        // A non-OK status takes precedence over the exception in the text; an OK or null status
        // falls through to the exception.
        if (mStatus != null && mStatus != NetworkManager.ResponseStatus.OK)
            return "mStatus is not OK: " + mStatus.toString();
        return mException != null ? mException.toString() : "Both mStatus and mException are null";
    }
}
