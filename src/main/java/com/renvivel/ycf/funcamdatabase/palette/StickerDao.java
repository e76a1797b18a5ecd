/*
 * Inserts, reads, counts and clears PaletteInfo rows, getting its database handles from
 * FunCamDatabase.BaseDao.
 */
package com.renvivel.ycf.funcamdatabase.palette;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.renvivel.ycf.funcamdatabase.FunCamDatabase;

/**
 * DAO of the PaletteInfo table: the palettes (color sets with a name and thumbnail).
 */
public final class StickerDao extends FunCamDatabase.BaseDao {
    private static final String TABLE = "PaletteInfo";

    public boolean insert(PaletteEntry entry) {
        return getWritableDb().insert(TABLE, null, entry.toContentValues()) >= 0;
    }

    /** The palette with this guid, or null. */
    public PaletteEntry get(String guid) {
        // Asks for at most one row. An unknown guid leaves the cursor empty and gives null.
        try (Cursor c = getReadableDb().query(TABLE, null, "GUID=?", new String[]{guid}, null, null, null, "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            // Reads thirteen columns by name, in the parameter order of the PaletteEntry
            // constructor. isNew is read as an int, and any non-zero value becomes true. The try
            // block closes the cursor after the entry is built.
            return new PaletteEntry(c.getString(c.getColumnIndexOrThrow("GUID")), c.getString(c.getColumnIndexOrThrow("ColorSetGUID")),
                    c.getInt(c.getColumnIndexOrThrow("ColorCount")), c.getString(c.getColumnIndexOrThrow("Name")),
                    c.getString(c.getColumnIndexOrThrow("Thumbnail")), c.getString(c.getColumnIndexOrThrow("Source")),
                    c.getFloat(c.getColumnIndexOrThrow("Version")), c.getInt(c.getColumnIndexOrThrow("PaletteOrder")),
                    c.getInt(c.getColumnIndexOrThrow("isNew")) != 0, c.getString(c.getColumnIndexOrThrow("SkuGUID")),
                    c.getString(c.getColumnIndexOrThrow("Ext1")), c.getString(c.getColumnIndexOrThrow("Ext2")),
                    c.getString(c.getColumnIndexOrThrow("Ext3")));
        }
    }

    public boolean exists(String guid) {
        // queryNumEntries runs a COUNT, so this is true when one or more rows carry the guid.
        return DatabaseUtils.queryNumEntries(getReadableDb(), TABLE, "GUID=?", new String[]{guid}) > 0;
    }

    public long countBySource(String source) {
        return DatabaseUtils.queryNumEntries(getReadableDb(), TABLE, "Source=?", new String[]{source});
    }

    public void deleteAll() {
        FunCamDatabase.deleteAllRows(getWritableDb(), TABLE);
    }
}
