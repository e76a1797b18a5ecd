/*
 * Decides expiry from the application's launch time: isCacheValid returns true, meaning refetch,
 * when the last store happened before launch. It logs the comparison first.
 */
package com.pf.common.cache;

import com.pf.common.AppContext;
import com.pf.common.utility.DateTimeUtils;
import com.pf.common.utility.Log;

import java.util.Date;

/**
 * Treats the cache as expired when it was last stored before the application was launched.
 */
public class AppLaunchCachePolicy implements CachePolicy
{
    @Override
    public boolean isCacheValid(Date last, String resource) {
        final Date now = new Date(AppContext.getLaunchTime());
        // A last equal to the launch instant is not before it, so the cache is kept; a null last
        // throws NullPointerException here.
        final boolean result = last.before(now);
        // Require logs last minus launch in milliseconds, which is negative when the cache
        // predates launch.
        Log.i("NetTask", String.format("Cache Available (%s), Method(App Life), Last(%s), App Launch(%s), Require(%d), Url(%s)",
                String.valueOf(!result),
                DateTimeUtils.formatDateTime(last),
                DateTimeUtils.formatDateTime(now),
                last.getTime() - now.getTime(),
                resource)
        );
        return result;
    }
}
