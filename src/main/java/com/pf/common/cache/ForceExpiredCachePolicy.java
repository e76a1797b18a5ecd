/*
 * Expires every cache: isCacheValid always returns true, so callers always refetch, and it logs
 * the resource with availability false.
 */
package com.pf.common.cache;

import com.pf.common.utility.Log;

import java.util.Date;

/**
 * This class makes the cache always be expired.
 */
public class ForceExpiredCachePolicy implements CachePolicy
{
    @Override
    public boolean isCacheValid(Date last, String resource) {
        final boolean result = true;
        Log.i("NetTask", String.format("Cache Available (%s), Method (Force Expired), Url(%s)",
                String.valueOf(!result),
                resource)
        );

        return result;
    }
}
