package com.pf.common.downloader;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Floors only ever rise. Each timeout getter returns the first configured step above its floor.
 */
public final class TimeoutConfig {

    public static final TimeoutConfig INSTANCE = new TimeoutConfig();

    public static final int ONE_MEGABYTE = (int) CapacityUnit.MBS.toBytes(1L);
    public static final int HALF_MEGABYTE = ONE_MEGABYTE >> 1;
    public static final int PART_SIZE = ONE_MEGABYTE;
    public static final int MIN_LAST_PART_SIZE = HALF_MEGABYTE;
    private volatile List<Integer> connectTimeouts;
    private final AtomicInteger connectFloorMs;
    private final AtomicInteger readFloorMs;
    private volatile List<Integer> readTimeouts;

    @SuppressWarnings("WeakerAccess")
    public TimeoutConfig() {
        this.connectTimeouts = ImmutableList.of(3000, 6000, 21000);
        this.readTimeouts = ImmutableList.of(3000, 30000, 60000);
        this.connectFloorMs = new AtomicInteger(0);
        this.readFloorMs = new AtomicInteger(0);
    }

    /**
     * This returns the first timeout strictly greater than the floor. For connect: floor 0 gives
     * 3000, floor 6000 gives 21000, and floor 25000 gives 21000 because it is the last entry.
     */
    private static int pickTimeout(List<Integer> timeouts, int floorMs) {
        for (int bestTimeout : timeouts) {
            if (bestTimeout > floorMs) {
                return bestTimeout;
            }
        }
        // If we out-run all the timeouts, just return the greatest timeout
        return timeouts.get(timeouts.size() - 1);
    }

    final synchronized int getConnectTimeoutMs() {
        return pickTimeout(this.connectTimeouts, this.connectFloorMs.get());
    }

    final synchronized int getReadTimeoutMs() {
        return pickTimeout(this.readTimeouts, this.readFloorMs.get());
    }

    /**
     * Query whether the connect or read timeout config has reached the maximum.
     *
     * @return {@code True} if either config reached its ceiling.
     */
    final boolean exceedsMaxTimeout() {
        // This is true once either floor reaches the last entry, for example a read floor of 60000
        // or a connect floor of 21000.
        return connectFloorMs.get() >= this.connectTimeouts.get(connectTimeouts.size() - 1)
                || readFloorMs.get() >= this.readTimeouts.get(readTimeouts.size() - 1);
    }

    /**
     * Raise the connect timeout floor in milliseconds if the given value is larger.
     */
    final synchronized void raiseConnectTimeout(int timeout) {
        // A smaller or equal value leaves the floor unchanged.
        if (timeout > connectFloorMs.get()) {
            Log.i("Config", "timeoutMs:" + timeout);
            connectFloorMs.set(timeout);
        }
    }

    /**
     * Raise the read timeout floor in milliseconds if the given value is larger.
     */
    final synchronized void raiseReadTimeout(int timeout) {
        if (timeout > readFloorMs.get()) {
            Log.i("Config", "timeoutMs:" + timeout);
            readFloorMs.set(timeout);
        }
    }
}
