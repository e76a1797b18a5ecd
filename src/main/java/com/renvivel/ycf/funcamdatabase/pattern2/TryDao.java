package com.renvivel.ycf.funcamdatabase.pattern2;

import android.database.Cursor;
import android.util.Pair;

import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.renvivel.ycf.funcamdatabase.PatternSettingColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO of the PatternPaletteInfo table (PatternSettingColumns): which palettes go with which
 * pattern, with the color intensities of the pair.
 */
public final class TryDao extends FunCamDatabase.BaseDao {
    private static final String TABLE = "PatternPaletteInfo";

    public boolean insert(PatternRecord record) {
        return getWritableDb().insert(TABLE, null, record.toContentValues()) >= 0;
    }

    /** (pattern guid, palette guid) of every pair whose pattern is of the given type. */
    public List<Pair<String, String>> getPairs(String patternType) {
        List<Pair<String, String>> result = new ArrayList<>();
        try (Cursor c = getReadableDb().rawQuery("SELECT p.PatternGUID, p.PaletteGUID FROM PatternPaletteInfo p"
                + " JOIN PatternInfo i ON p.PatternGUID = i.GUID WHERE i.PatternType=? ORDER BY p._id", new String[]{patternType})) {
            while (c.moveToNext()) {
                result.add(Pair.create(c.getString(0), c.getString(1)));
            }
        }
        return result;
    }

    /** The ColorIntensities text of the first pair whose given column equals value, or null. */
    public String getColorIntensities(String column, String value) {
        try (Cursor c = getReadableDb().query(TABLE, new String[]{PatternSettingColumns.COLOR_INTENSITIES}, column + "=?",
                new String[]{value}, null, null, "_id ASC", "1")) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void deleteAll() {
        FunCamDatabase.deleteAllRows(getWritableDb(), TABLE);
    }
}
