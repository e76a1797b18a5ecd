/*
 * Writes mask rows built from PatternEntry values and reads back the masks of one pattern in
 * insertion order. insert and get share the PatternMaskColumns names, and deleteAll empties the
 * table through FunCamDatabase.
 */
package com.renvivel.ycf.funcamdatabase.effectinfo;

import android.content.ContentValues;
import android.database.Cursor;

import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.renvivel.ycf.funcamdatabase.PatternMaskColumns;
import com.renvivel.ycf.funcamdatabase.pattern.PatternEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO of the MaskInfo table (PatternMaskColumns): the mask images of each pattern.
 */
public final class PatternMaskDao extends FunCamDatabase.BaseDao {
    private static final String TABLE = "MaskInfo";

    /**
     * Returns true when insert gives a non-negative row id. SQLiteDatabase.insert reports a
     * failure as -1 instead of throwing.
     */
    public boolean insert(PatternEntry entry) {
        ContentValues values = new ContentValues();
        values.put(PatternMaskColumns.PATTERN_ID, entry.getPatternId());
        values.put(PatternMaskColumns.ORDER, entry.getMaskOrder());
        values.put(PatternMaskColumns.PATH, entry.getMaskPath());
        values.put(PatternMaskColumns.EXTRA_DATA, entry.getExtraData());
        values.put(PatternMaskColumns.EXT1, entry.getExt1());
        values.put(PatternMaskColumns.EXT2, entry.getExt2());
        values.put(PatternMaskColumns.OBB_PATH, entry.getObbPath());
        values.put(PatternMaskColumns.OCCLUDER_PATH, entry.getOccluderPath());
        return getWritableDb().insert(TABLE, null, values) >= 0;
    }

    /** The masks of one pattern in the order they were stored. */
    public List<PatternEntry> get(String patternId) {
        List<PatternEntry> result = new ArrayList<>();
        // Sorting by _ID ascending keeps insertion order. An unknown pattern id gives an empty
        // list, and try-with-resources closes the cursor.
        try (Cursor c = getReadableDb().query(TABLE, PatternMaskColumns.getColumns(), PatternMaskColumns.PATTERN_ID + "=?",
                new String[]{patternId}, null, null, PatternMaskColumns._ID + " ASC")) {
            while (c.moveToNext()) {
                // Columns are read by position, so the order in PatternMaskColumns.getColumns()
                // must match the parameter order of the PatternEntry constructor.
                result.add(new PatternEntry(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7)));
            }
        }
        return result;
    }

    public void deleteAll() {
        FunCamDatabase.deleteAllRows(getWritableDb(), TABLE);
    }
}
