package com.renvivel.ycf.funcamdatabase.tattoo;

import android.database.Cursor;

import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.renvivel.ycf.funcamdatabase.TattooMaskColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO of the TattooMaskInfo table (TattooMaskColumns): the tattoo masks of each pattern.
 */
public final class TattooDao extends FunCamDatabase.BaseDao {
    private static final String TABLE = "TattooMaskInfo";

    public boolean insert(TattooMaskEntry entry) {
        return getWritableDb().insert(TABLE, null, entry.toContentValues()) >= 0;
    }

    /** The stored tattoo masks of a pattern in order, or null when it has none stored. */
    public List<TattooMaskEntry> get(String patternId) {
        List<TattooMaskEntry> result = new ArrayList<>();
        try (Cursor c = getReadableDb().query(TABLE, TattooMaskColumns.getColumns(), TattooMaskColumns.PATTERN_ID + "=?",
                new String[]{patternId}, null, null, TattooMaskColumns._ID + " ASC")) {
            while (c.moveToNext()) {
                result.add(TattooMaskEntry.fromCursor(c));
            }
        }
        return result.isEmpty() ? null : result;
    }

    public void deleteAll() {
        FunCamDatabase.deleteAllRows(getWritableDb(), TABLE);
    }
}
