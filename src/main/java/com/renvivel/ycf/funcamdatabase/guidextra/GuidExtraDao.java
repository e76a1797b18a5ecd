/*
 * Inserts feather-style rows into StyleInfo and clears the table; it has no read methods.
 */
package com.renvivel.ycf.funcamdatabase.guidextra;

import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.renvivel.ycf.funcamdatabase.feather.FeatherStyleEntry;

/**
 * DAO of the StyleInfo table (GuidExtraColumns): the feather styles.
 */
public final class GuidExtraDao extends FunCamDatabase.BaseDao {
    private static final String TABLE = "StyleInfo";

    /**
     * True when insert gives a row id of 0 or more, and false on the -1 failure result.
     */
    public boolean insert(FeatherStyleEntry entry) {
        return getWritableDb().insert(TABLE, null, entry.toContentValues()) >= 0;
    }

    public void deleteAll() {
        FunCamDatabase.deleteAllRows(getWritableDb(), TABLE);
    }
}
