package com.pf.common.rx;

import com.pf.common.objects.ObjectHelper;

import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.CallbackCompletableObserver;

/**
 * Utilities for dealing with rx {@link io.reactivex.Completable Completables}
 * NOTE: errors reaching these observers are passed to {@link ErrorConsumers#errorConsumer},
 * which logs them.
 */
public final class CompletableObservers {

  /**
   * Completes silently; an error goes to the shared logging consumer and is not rethrown to the
   * caller.
   */
  public static CallbackCompletableObserver emptyObserver() {
    return new CallbackCompletableObserver(
        ErrorConsumers.errorConsumer, Functions.EMPTY_ACTION);
  }

  /**
   * The null check runs when the observer is built, so a missing action fails here rather than at
   * completion.
   */
  public static CallbackCompletableObserver onCompleteObserver(final Action onComplete) {
    return new CallbackCompletableObserver(ErrorConsumers.errorConsumer,
        ObjectHelper.
            checkNotNullWithMessage(
                onComplete,
            "onComplete can't be null"));
  }
}
