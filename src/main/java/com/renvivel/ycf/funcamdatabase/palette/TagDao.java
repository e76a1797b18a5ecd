/*
 * Inserts look-category rows into LookCategoryInfo and clears the table; it has no read methods.
 */
package com.renvivel.ycf.funcamdatabase.palette;

import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.renvivel.ycf.funcamdatabase.look.LookCategoryEntry;

/**
 * DAO of the LookCategoryInfo table: the categories (tags) of each look.
 */
public final class TagDao extends FunCamDatabase.BaseDao {
    private static final String TABLE = "LookCategoryInfo";

    /**
     * True unless insert reports failure with a row id of -1.
     */
    public boolean insert(LookCategoryEntry entry) {
        return getWritableDb().insert(TABLE, null, entry.toContentValues()) >= 0;
    }

    public void deleteAll() {
        FunCamDatabase.deleteAllRows(getWritableDb(), TABLE);
    }
}
