package com.renvivel.ycf.funcamdatabase.effectinfo;

import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.renvivel.ycf.funcamdatabase.palette.PaletteStyleEntry;

/**
 * DAO of the PaletteStyleInfo table: which feather style goes with which palette.
 */
public final class PaletteStyleDao extends FunCamDatabase.BaseDao {
    private static final String TABLE = "PaletteStyleInfo";

    public boolean insert(PaletteStyleEntry entry) {
        return getWritableDb().insert(TABLE, null, entry.toContentValues()) >= 0;
    }

    public void deleteAll() {
        FunCamDatabase.deleteAllRows(getWritableDb(), TABLE);
    }
}
