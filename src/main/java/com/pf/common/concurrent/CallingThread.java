package com.pf.common.concurrent;

import com.pf.common.AppContext;

import java.util.concurrent.Executor;

/**
 * Executors for choosing the thread on which a callback runs.
 */
public enum CallingThread implements Executor {
  /**
   * Executes callbacks on the Android UI thread.
   */
  MAIN {
    @Override
    public void execute(Runnable command) {
      AppContext.runOnUiThread(command);
    }
  },
  /**
   * Executes callbacks directly on the calling thread.
   */
  ANY {
    @Override
    public void execute(Runnable command) {
      // Runs synchronously; an exception reaches the caller of execute.
      command.run();
    }
  },
}
