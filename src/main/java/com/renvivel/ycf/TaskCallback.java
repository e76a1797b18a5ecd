/*
 * Three-callback completion interface. SettableTaskCallback bridges it to a Guava SettableFuture:
 * success sets the future to null, error fails it with a plain RuntimeException, and cancel fails
 * it with CancellationException. Only the first of these calls completes the future.
 */
package com.renvivel.ycf;

import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.CancellationException;

@Deprecated
public interface TaskCallback {

    @Deprecated
    void onSuccess();

    @Deprecated
    void onError();

    @Deprecated
    void onCancel();

    class SettableTaskCallback implements TaskCallback {
        public final SettableFuture<Void> future = SettableFuture.create();

        @Override
        public void onSuccess() {
            future.set(null);
        }

        @Override
        public void onError() {
            future.setException(new RuntimeException());
        }

        @Override
        public void onCancel() {
            future.setException(new CancellationException());
        }
    }
}
