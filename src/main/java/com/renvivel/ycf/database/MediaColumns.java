/*
 * Static checks on media row ids: non-negative ids are valid, and a listed id also passes.
 */
package com.renvivel.ycf.database;

import android.provider.BaseColumns;

import java.util.Collection;

public final class MediaColumns
{
    public static final class IdChecks
            implements BaseColumns
    {
        public static final boolean isValidId(long id)
        {
            return id >= 0L;
        }

        public static final boolean isValidOrContained(long id, Collection<Long> ids)
        {
            // So -1 passes when ids holds -1.
            return ids.contains(Long.valueOf(id)) ? true : isValidId(id);
        }
    }
}
