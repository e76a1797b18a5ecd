package com.torletro.beautycircle.utility;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Whether the point system is on, as a future (the point hints wait for it).
 */
public final class PointFeature {

    private PointFeature() {
    }

    /** The point system's switch, FeatureStubs.isPointSystemEnabled(). */
    public static ListenableFuture<Boolean> isEnabled() {
        return Futures.immediateFuture(FeatureStubs.isPointSystemEnabled());
    }
}
