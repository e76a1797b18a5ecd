/*
 * Builds a Single observer from a success consumer, checked by Preconditions2, with failures
 * routed to the shared logging consumer.
 */
package com.pf.common.rx;

import com.pf.common.check.Preconditions2;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.observers.ConsumerSingleObserver;

public final class RxSingleObservers {
    public static <T> ConsumerSingleObserver<T> successObserver(final Consumer<? super T> onSuccess) {
        return new ConsumerSingleObserver<>(
            Preconditions2.checkNotNull(onSuccess, "onSuccess can't be null"),
            RxErrorConsumers.LOG_ERROR
        );
    }
}
