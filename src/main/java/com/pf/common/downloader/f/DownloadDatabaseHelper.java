/*
 * Creates the SQLite database that stores one row per download part. Both a version upgrade and a
 * version downgrade drop the table and recreate it, which discards any saved progress.
 */
package com.pf.common.downloader.f;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownloadDatabaseHelper extends SQLiteOpenHelper {
    private static final int    DB_VERSION = 1;
    private static final String DB_NAME    = "multiPartDownloader.db";

    public DownloadDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override public void onCreate(SQLiteDatabase db) {
        // The column names must match the keys used in DownloadPartDao.toValues and fromCursor;
        // _id is generated by SQLite and is not mapped.
        db.execSQL("create table downloadPart(_id integer primary key autoincrement,startByte integer,partLength integer,copiedBytes integer,downloadTarget text, downloadUrl text)");
    }

    @Override public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS downloadPart");
        onCreate(db);
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS downloadPart");
        onCreate(db);
    }
}
