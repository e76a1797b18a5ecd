/*
 * Completion handle; the nested class turns complete, fail and cancel into the outcome of a Guava
 * SettableFuture that others can wait on.
 */
package com.renvivel.ycf;

import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.CancellationException;

@Deprecated
public interface TaskHandle {
    @Deprecated
    void complete();

    @Deprecated
    void fail();

    @Deprecated
    void cancel();

    class SettableTaskHandle implements TaskHandle {

        public final SettableFuture<Void> future = SettableFuture.create();

        @Override
        public void complete() {
            future.set(null);
        }

        @Override
        public void fail() {
            // Failure and cancellation both end the future with an exception, RuntimeException or
            // CancellationException, rather than through future.cancel. Only the first of the
            // three calls counts, because a SettableFuture ignores later set calls once it is
            // done.
            future.setException(new RuntimeException());
        }

        @Override
        public void cancel() {
            future.setException(new CancellationException());
        }

    }


}
