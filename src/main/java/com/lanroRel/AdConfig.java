/*
 * Holds the ad expiry settings. The mutable expireSeconds starts at one hour and is what
 * AdUtils.isExpired compares against.
 */
package com.lanroRel;

import java.util.concurrent.TimeUnit;

public class AdConfig {

    /**
     * default expire seconds of ad
     */
    public final static int EXPIRE_SECONDS = (int) TimeUnit.MINUTES.toSeconds(60);

    private final static long MIN_REQUEST_RETRY_DELAY = TimeUnit.SECONDS.toMillis(30);

    private final static long MAX_REQUEST_RETRY_DELAY = TimeUnit.HOURS.toMillis(4);

    /**
     * Settable at runtime; AdUtils.isExpired reads it on every call, so a change affects later
     * expiry checks on existing ads too.
     */
    public static int expireSeconds = AdConfig.EXPIRE_SECONDS; // seconds

}
