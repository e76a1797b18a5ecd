package com.renvivel.ycf.database.catalog.index;

import android.content.ContentValues;
import android.database.Cursor;

import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.database.catalog.NoticeCacheColumns;
import com.renvivel.ycf.database.catalog.notice.Notice;
import com.pf.common.utility.Log;

import org.json.JSONObject;

/**
 * Access to the NoticeCache table of more.sqlite: the notices already fetched, one row per list
 * position (Nindex) holding the notice's JSON.
 */
public class ArchiveIndexStore {
    private static final String TAG = "ArchiveIndexStore";
    private static final String TABLE = "NoticeCache";

    /** The notice stored at this list position, or null when none is stored or its JSON no longer parses. */
    public Notice getNotice(long index) {
        try (Cursor c = ArchiveDatabaseManager.getReadableArchiveDb().query(TABLE, NoticeCacheColumns.getColumnNames(),
                "Nindex=?", new String[]{String.valueOf(index)}, null, null, "_id DESC", "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            return new Notice(new JSONObject(c.getString(1)));
        } catch (Exception e) {
            Log.e(TAG, "getNotice " + index, e);
            return null;
        }
    }

    /**
     * Stores a notice at a list position, replacing what was stored there. A null notice (an entry
     * that did not parse) leaves the position empty, so it is fetched again.
     */
    public boolean insert(long index, Notice notice) {
        String[] args = {String.valueOf(index)};
        if (notice == null) {
            ArchiveDatabaseManager.getWritableArchiveDb().delete(TABLE, "Nindex=?", args);
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("Nindex", index);
        values.put("JsonString", notice.getJson().toString());
        ArchiveDatabaseManager.getWritableArchiveDb().delete(TABLE, "Nindex=?", args);
        return ArchiveDatabaseManager.getWritableArchiveDb().insert(TABLE, null, values) >= 0;
    }

    /** Deletes every stored notice. */
    public void clear() {
        ArchiveDatabaseManager.getWritableArchiveDb().delete(TABLE, null, null);
    }
}
