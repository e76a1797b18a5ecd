package com.pf.common.rx;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

/**
 * Rx error consumers.
 * NOTE: the error is only logged.
 */
public final class ErrorConsumers {
  /**
   * Shared by every observer in this package; an error is only logged, not rethrown.
   */
  public static final Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
    @Override public void accept(final Throwable throwable) {
      Log.e("ErrorConsumers", "onError", throwable);
    }
  };
}
