/*
 * Receives log lines at error, verbose and info level, each tagged.
 */
package com.torletro.beautycircle.utility.doserver;

public interface LogSink {
    void logError(String tag, String detail);
    void logVerbose(String tag, String detail);
    void logInfo(String tag, String detail);
}
