package com.pf.common.utility;

/**
 * Tells a failed request that never got an answer from the server (no connection, a broken
 * connection, a timeout) from one that the server answered with an error.
 */
public final class NetworkErrorUtils {
    /** NetTask's E_CONNECT_FAIL (it has no ErrorCode field of its own). */
    private static final int CONNECT_FAIL = -1;

    private NetworkErrorUtils() {
    }

    /**
     * Whether a task error code is a network failure: NetTask's E_CONNECT_FAIL, E_BAD_REQUEST
     * (an I/O failure on the connection) or E_TIMEOUT.
     */
    public static boolean isNetworkError(int errorCode) {
        return errorCode == CONNECT_FAIL
                || errorCode == NetTask.ErrorCode.BAD_REQUEST.getCode()
                || errorCode == NetTask.ErrorCode.TIMEOUT.getCode();
    }
}
