/*
 * Fixed answers for switched-off features: every enabled check returns false, and the Live and
 * point-system calls return futures that have already failed with a RuntimeException.
 * createEmptyTask returns a task whose run yields a null List<Long>, so callers get no data from
 * any of them.
 */
package com.torletro.beautycircle.utility;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.PromisedTask;

import java.util.List;

public class FeatureStubs {

    public static PromisedTask<?, ?, List<Long>> createEmptyTask() {
        return new PromisedTask<Void, Void, List<Long>>() {
            @Override
            protected List<Long> run(Void param) {
                return null;
            }
        };
    }

    public static ListenableFuture<Boolean> liveNotSupported() {
        return Futures.immediateFailedFuture(new RuntimeException("not support Live !"));
    }

    public static ListenableFuture<Boolean> pointSystemNotSupported() {
        return Futures.immediateFailedFuture(new RuntimeException("not support point system !"));
    }

    public static boolean isLiveEnabled() {
        return false;
    }

    public static boolean isPointSystemEnabled() {
        return false;
    }

    public static boolean isFeatureEnabled() {
        return false;
    }

}
