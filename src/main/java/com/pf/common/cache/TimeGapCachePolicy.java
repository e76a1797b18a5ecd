/*
 * Expires cached data by age: isCacheValid returns true, meaning refetch, when the time since last
 * falls outside 0 to maxAgeMillis.
 */
package com.pf.common.cache;

import com.pf.common.utility.DateTimeUtils;
import com.pf.common.utility.Log;

import java.util.Date;

/**
 * This policy keeps the cache while the time since the last store is between 0 and maxAgeMillis;
 * otherwise the cache is expired.
 */
public class TimeGapCachePolicy implements CachePolicy {

    long maxAgeMillis;

    public TimeGapCachePolicy(long maxAgeMillis) {
        this.maxAgeMillis = maxAgeMillis;
    }

    @Override
    public boolean isCacheValid(Date last, String resource) {
        boolean result = false;
        // A null last returns false, which keeps the cache without logging.
        if (last != null) {
            Date now = new Date(System.currentTimeMillis());
            long gap = now.getTime() - last.getTime();
            // Both bounds are inclusive. For example, with maxAgeMillis at 5000, a gap of 5000
            // keeps the cache, while a gap of 5001, or a negative gap from a last in the future,
            // expires it.
            result = gap <= maxAgeMillis && gap >= 0;
            // The result is inverted because the interface reports true for expired.
            result = !result;
            Log.i("NetTask", String.format("Cache Available(%s), Method(Time Gap), Last(%s), Now(%s), Require(%d), Url(%s)",
                    String.valueOf(!result),
                    DateTimeUtils.formatDateTime(last),
                    DateTimeUtils.formatDateTime(now),
                    maxAgeMillis,
                    resource)
            );
        }

        return result;
    }
}
