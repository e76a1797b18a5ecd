/*
 * Stores and reads looks in LookInfo. insert and get go through LookEntry, getGuids lists guids
 * under optional filters, and countBySource counts the rows of one source.
 */
package com.renvivel.ycf.funcamdatabase.pattern;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.renvivel.ycf.funcamdatabase.look.LookEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO of the LookInfo table: the looks (presets).
 */
public final class RatingDao extends FunCamDatabase.BaseDao {
    private static final String TABLE = "LookInfo";

    public boolean insert(LookEntry entry) {
        return getWritableDb().insert(TABLE, null, entry.toContentValues()) >= 0;
    }

    /** The look with this guid, or null. */
    public LookEntry get(String guid) {
        try (Cursor c = getReadableDb().query(TABLE, null, "GUID=?", new String[]{guid}, null, null, null, "1")) {
            return c.moveToFirst() ? LookEntry.fromCursor(c) : null;
        }
    }

    /**
     * Guids of the looks in stored order; with a source only those of that source, with support
     * modes only those of one of these modes.
     */
    public List<String> getGuids(String source, String... supportModes) {
        // Builds the WHERE clause and its arguments together, so each ? lines up with one value.
        // For example, source "app" with modes "a" and "b" gives Source=? AND SupportMode IN (?,?)
        // with arguments app, a, b. A null source with no modes gives no WHERE clause and every
        // row.
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (source != null) {
            where.append("Source=?");
            args.add(source);
        }
        // An empty modes array adds no IN clause, so it filters nothing rather than matching
        // nothing.
        if (supportModes != null && supportModes.length > 0) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("SupportMode IN (");
            for (int i = 0; i < supportModes.length; i++) {
                where.append(i == 0 ? "?" : ",?");
                args.add(supportModes[i]);
            }
            where.append(')');
        }
        List<String> result = new ArrayList<>();
        // DISTINCT applies to the GUID and _id pair, so a guid stored in several rows can still
        // come back more than once. The contains check below keeps only its first, lowest-_id
        // occurrence.
        try (Cursor c = getReadableDb().query(true, TABLE, new String[]{"GUID", "_id"}, where.length() > 0 ? where.toString() : null,
                args.toArray(new String[0]), null, null, "_id ASC", null)) {
            while (c.moveToNext()) {
                if (!result.contains(c.getString(0))) {
                    result.add(c.getString(0));
                }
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
