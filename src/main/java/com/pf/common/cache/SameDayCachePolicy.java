/*
 * Keeps cached data for the rest of the day it was stored: isCacheValid returns true, meaning
 * refetch, once now and last fall on different days.
 */
package com.pf.common.cache;

import com.pf.common.utility.DateTimeUtils;
import com.pf.common.utility.Log;

import java.util.Date;

/**
 * This class continue fetch old data if now and last cache in same day
 */
public class SameDayCachePolicy implements CachePolicy {

    @Override
    public boolean isCacheValid(Date last, String resource) {
        boolean result = false;
        // A null last yields false, so the cache is treated as available and nothing is logged.
        if (last != null) {
            Date now = new Date(System.currentTimeMillis());
            result = !DateTimeUtils.isSameDay(now, last);
            Log.i("NetTask", String.format("Cache Available(%s), Method(Same Day), Last(%s), Now(%s),Url(%s)",
                    String.valueOf(!result),
                    DateTimeUtils.formatDateTime(last),
                    DateTimeUtils.formatDateTime(now),
                    resource)
            );
        }

        return result;
    }
}
