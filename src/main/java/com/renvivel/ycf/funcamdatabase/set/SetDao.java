package com.renvivel.ycf.funcamdatabase.set;

import android.database.Cursor;

import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.renvivel.ycf.funcamdatabase.PatternSetColumns;
import com.renvivel.ycf.funcamdatabase.color.ColorEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO of the ColorInfo table (PatternSetColumns): the colors of each color set.
 */
public final class SetDao extends FunCamDatabase.BaseDao {
    private static final String TABLE = "ColorInfo";

    public boolean insert(ColorEntry entry) {
        return getWritableDb().insert(TABLE, null, entry.toContentValues()) >= 0;
    }

    /** The colors of one set, in the order they were stored; empty when the set is unknown. */
    public List<ColorEntry> getItems(String setGuid) {
        List<ColorEntry> result = new ArrayList<>();
        try (Cursor cursor = getReadableDb().query(TABLE, PatternSetColumns.getColumns(), PatternSetColumns.GUID + "=?",
                new String[]{setGuid}, null, null, PatternSetColumns._ID + " ASC")) {
            while (cursor.moveToNext()) {
                result.add(ColorEntry.fromCursor(cursor));
            }
        }
        return result;
    }

    /** Deletes the colors of one set; true when any row went. */
    public boolean delete(String setGuid) {
        return FunCamDatabase.deleteByColumn(getWritableDb(), TABLE, PatternSetColumns.GUID, setGuid) > 0;
    }

    public void deleteAll() {
        FunCamDatabase.deleteAllRows(getWritableDb(), TABLE);
    }
}
