/*
 * Holds a shared error consumer that hands each Throwable to Log.d under the ErrorConsumers tag.
 */
package com.pf.common.rx;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

public final class RxErrorConsumers {
    public static final Consumer<Throwable> LOG_ERROR = new Consumer<Throwable>() {
        @Override
        public void accept(final Throwable throwable) {
            Log.d("ErrorConsumers", "onError", throwable);
        }
    };
}
