/*
 * Writes translation rows into the LocalizationInfo table and clears that table, using the write
 * handle inherited from the base DAO.
 */
package com.renvivel.ycf.funcamdatabase.pattern2;

import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.renvivel.ycf.funcamdatabase.translation.TranslationEntry;

/**
 * DAO of the LocalizationInfo table: translations of template names per language.
 */
public final class TryStickerDao extends FunCamDatabase.BaseDao {
    private static final String TABLE = "LocalizationInfo";

    public boolean insert(TranslationEntry entry) {
        // insert returns the new row id, or -1 when the row could not be written, so only a failed
        // insert gives false.
        return getWritableDb().insert(TABLE, null, entry.toContentValues()) >= 0;
    }

    public void deleteAll() {
        FunCamDatabase.deleteAllRows(getWritableDb(), TABLE);
    }
}
