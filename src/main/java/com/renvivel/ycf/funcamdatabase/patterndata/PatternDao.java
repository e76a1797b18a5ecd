/*
 * Stores pattern rows in the PatternInfo table and looks them up by GUID, type and source. Rows go
 * in through StyleEntry.toContentValues and come back through StyleEntry.fromCursor, so the column
 * names in those two methods must match the table. Writes use the writable handle and reads use
 * the readable one.
 */
package com.renvivel.ycf.funcamdatabase.patterndata;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.renvivel.ycf.funcamdatabase.style.StyleEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO of the PatternInfo table: the patterns (styles) of each effect type.
 */
public final class PatternDao extends FunCamDatabase.BaseDao {
    private static final String TABLE = "PatternInfo";

    public boolean insert(StyleEntry entry) {
        return getWritableDb().insert(TABLE, null, entry.toContentValues()) >= 0;
    }

    /** The pattern with this guid, or null. */
    public StyleEntry get(String guid) {
        // The limit of one row and the lack of an ORDER BY mean a GUID stored twice gives
        // whichever row the database returns first. try-with-resources closes the cursor even when
        // fromCursor throws.
        try (Cursor c = getReadableDb().query(TABLE, null, "GUID=?", new String[]{guid}, null, null, null, "1")) {
            return c.moveToFirst() ? StyleEntry.fromCursor(c) : null;
        }
    }

    public boolean exists(String guid) {
        // Counts the matching rows rather than loading one, so no StyleEntry is built.
        return DatabaseUtils.queryNumEntries(getReadableDb(), TABLE, "GUID=?", new String[]{guid}) > 0;
    }

    /** Guids of the patterns of one type and source, in stored order. */
    public List<String> getGuids(String patternType, String source) {
        List<String> result = new ArrayList<>();
        try (Cursor c = getReadableDb().query(TABLE, new String[]{"GUID"}, "PatternType=? AND Source=?",
                new String[]{patternType, source}, null, null, "_id ASC")) {
            while (c.moveToNext()) {
                result.add(c.getString(0));
            }
        }
        return result;
    }

    public long countBySource(String source) {
        return DatabaseUtils.queryNumEntries(getReadableDb(), TABLE, "Source=?", new String[]{source});
    }

    public void deleteAll() {
        FunCamDatabase.deleteAllRows(getWritableDb(), TABLE);
    }
}
