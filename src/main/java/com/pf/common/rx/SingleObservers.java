package com.pf.common.rx;

import com.pf.common.objects.ObjectHelper;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.observers.ConsumerSingleObserver;

/**
 * Utilities for dealing with rx {@link io.reactivex.Single Singles}
 * NOTE: errors reaching these observers are passed to {@link ErrorConsumers#errorConsumer},
 * which logs them.
 */
public final class SingleObservers {

  /**
   * Make a rx {@link io.reactivex.Single} observer.
   * @param onSuccess the callback on success
   * @param <T> the value type
   * @return the observer
   */
  public static <T> ConsumerSingleObserver<T>
  singleObserver(final Consumer<? super T> onSuccess) {
    // ConsumerSingleObserver takes the success callback first and the error callback second. The
    // null check runs here, at construction, not when a value arrives.
    return new ConsumerSingleObserver<>(
        ObjectHelper.
            checkNotNullWithMessage(
                onSuccess,
            "onSuccess can't be null"),
        ErrorConsumers.errorConsumer);
  }
}
