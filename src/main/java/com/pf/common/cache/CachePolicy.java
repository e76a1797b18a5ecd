package com.pf.common.cache;

import java.util.Date;

/**
 * Implementations return true for expired and false for still usable.
 */
public interface CachePolicy
{
    // Returns true when the cached data is no longer available and should be refetched.
    boolean isCacheValid(Date last, String resource);
}
