/*
 * Abstracts the two Android log calls so logging can be redirected or silenced: ANDROID_LOG writes
 * through android.util.Log, while NO_OP_LOG discards everything and returns 0.
 */
package com.torletro.uma;

import android.util.Log;

import com.torletro.uma.internal.ErrorWrapper;

public interface LogSink
{
  int println(int priority, String tag, String logMessage);
  int wtf(String tag, String logMessage, Throwable throwable);

  LogSink ANDROID_LOG = new LogSink()
  {
    @Override
    public int println(int priority, String tag, String logMessage)
    {
      return Log.println(priority, tag, logMessage);
    }

    @Override
    public int wtf(String tag, String logMessage, Throwable throwable)
    {
      Log.wtf(tag, logMessage, throwable);
      // After logging, wtf never returns normally; it throws the given throwable, or an
      // AssertionError built from tag and message when none is passed, wrapped by ErrorWrapper.
      Throwable error = throwable;
      if (error == null) {
        error = new AssertionError("WTF tag:" + tag + " msg:" + logMessage);
      }
      throw ErrorWrapper.wrap(error);
    }
  };

  LogSink NO_OP_LOG = new LogSink()
  {
    @Override
    public int println(int priority, String tag, String logMessage)
    {
      return 0;
    }

    @Override
    public int wtf(String tag, String logMessage, Throwable throwable)
    {
      return 0;
    }
  };
}
