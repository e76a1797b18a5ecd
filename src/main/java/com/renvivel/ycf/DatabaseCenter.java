package com.renvivel.ycf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.ycf.database.MediaStoreQuery;

/**
 * Stores used when a photo is opened from outside the app: the media-store file query and the
 * list of picked photos.
 */
public final class DatabaseCenter {
    private static PickedDao pickedDao;

    private DatabaseCenter() {
    }

    public static MediaStoreQuery getFileDao() {
        return DatabaseManager.getFileStore();
    }

    public static synchronized PickedDao getPickedDao() {
        if (pickedDao == null) {
            pickedDao = new PickedDao(DatabaseManager.getWritableDatabase());
        }
        return pickedDao;
    }

    /**
     * The photos picked for editing, in table Picked of the app database: one row per media file,
     * whose row id is the picked id. A row is created the first time a file is asked for; save
     * stamps it with the time it was picked.
     */
    public static final class PickedDao {
        static final String TABLE = "Picked";
        static final String COLUMN_ID = "_id";
        static final String COLUMN_FILE_ID = "FileId";
        static final String COLUMN_PICKED_TIME = "PickedTime";

        private final SQLiteDatabase db;

        PickedDao(SQLiteDatabase db) {
            this.db = db;
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_FILE_ID + " INTEGER NOT NULL UNIQUE, "
                    + COLUMN_PICKED_TIME + " INTEGER NOT NULL DEFAULT 0)");
        }

        /**
         * The picked id of the file, creating its row when the file was never picked. Null only
         * when the row can be neither found nor created.
         */
        public synchronized Long getPickedId(long fileId) {
            final String[] args = {String.valueOf(fileId)};
            Cursor cursor = db.query(TABLE, new String[]{COLUMN_ID}, COLUMN_FILE_ID + " = ?", args, null, null, null, "1");
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_FILE_ID, fileId);
            long rowId = db.insert(TABLE, null, values);
            return rowId == -1 ? null : rowId;
        }

        /**
         * Stamps the picked entry with the current time. Returns false when no entry has this id.
         */
        public synchronized boolean save(long pickedId) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_PICKED_TIME, System.currentTimeMillis());
            return db.update(TABLE, values, COLUMN_ID + " = ?", new String[]{String.valueOf(pickedId)}) > 0;
        }
    }
}
