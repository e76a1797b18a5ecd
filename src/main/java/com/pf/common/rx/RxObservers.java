/*
 * Factory helpers building RxJava observers whose unused callbacks are filled with library no-ops
 * or the shared error logger.
 */
package com.pf.common.rx;

import com.pf.common.check.Preconditions2;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.observers.ConsumerSingleObserver;

public final class RxObservers {
    public static CallbackCompletableObserver onCompleteObserver(final Action onComplete) {
        // Errors go to an empty consumer, so a failed Completable is dropped without a log;
        // onComplete passes through Preconditions2 first.
        return new CallbackCompletableObserver(Functions.emptyConsumer(), Preconditions2.checkNotNull(onComplete, "onComplete can't be null"));
    }

    public static CallbackCompletableObserver ignoringObserver() {
        // Both outcomes are absorbed: completion does nothing and errors are only logged.
        return new CallbackCompletableObserver(RxErrorConsumers.LOG_ERROR, Functions.EMPTY_ACTION);
    }

    /** A Single observer that hands the value to onSuccess and logs errors. */
    public static <T> ConsumerSingleObserver<T> fromConsumer(final Consumer<? super T> onSuccess) {
        return SingleObservers.singleObserver(onSuccess);
    }
}
