/*
 * A singleton that maps DownloadPart objects to rows of the downloadPart table and back. setHelper
 * must be called before delete3, insert or query, because each one dereferences the helper;
 * DownloadPartManager does this when it is created. insert and query catch and log exceptions, so
 * a failed query returns whatever rows were read before the failure, or an empty list.
 */
package com.pf.common.downloader.f;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

public final class DownloadPartDao {
    private static final Object        lock     = new Object();
    private static       DownloadPartDao instance;
    /**
     * Declared volatile so a helper set on one thread is seen by DAO calls on other threads.
     */
    private volatile     SQLiteOpenHelper helper;

    private DownloadPartDao() {
    }

    public static ContentValues toValues(DownloadPart downloadPart) {
        ContentValues values = new ContentValues();
        values.put("downloadUrl", downloadPart.getDownloadUrl());
        values.put("downloadTarget", downloadPart.getDownloadTarget());
        values.put("startByte", downloadPart.getStartByte());
        values.put("partLength", downloadPart.getPartLength());
        values.put("copiedBytes", downloadPart.getCopiedBytes());
        return values;
    }

    public static DownloadPart fromCursor(final Cursor c) {
        // getColumnIndex returns -1 for a missing column, and the read then throws; inside query
        // that exception is caught and logged.
        int startByte = c.getInt(c.getColumnIndex("startByte"));
        int partLength = c.getInt(c.getColumnIndex("partLength"));
        int copiedBytes = c.getInt(c.getColumnIndex("copiedBytes"));
        String downloadUrl = c.getString(c.getColumnIndex("downloadUrl"));
        String downloadTarget = c.getString(c.getColumnIndex("downloadTarget"));
        return new DownloadPart(startByte,
                                partLength,
                                copiedBytes,
                                downloadUrl,
                                downloadTarget);
    }

    /**
     * Get the singleton instance.
     *
     * @return The instance.
     */
    public static DownloadPartDao getInstance() {
        // The lock makes concurrent first callers share one instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new DownloadPartDao();
            }
        }

        return instance;
    }

    public int delete3(String whereClause, String ... whereArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Returns the number of rows deleted; binding whereArgs to ? placeholders keeps values out
        // of the SQL text.
        return db.delete("downloadPart", whereClause, whereArgs);
    }

    public void setHelper(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Insert new row.
     *
     * @param downloadPart parts.
     */
    public void insert(DownloadPart downloadPart) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // transaction back.
        db.beginTransaction();
        try {
            db.insert("downloadPart", null, toValues(downloadPart));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.v("DownloadPartDao", "insert failed! " + e);
        } finally {
            db.endTransaction();
        }
    }

    public List<DownloadPart> query(String selection, String ... selectionArgs) {
        List<DownloadPart>  torrents = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // try-with-resources closes the cursor even when reading a row fails.
        try (Cursor c = db.query("downloadPart", null, selection, selectionArgs, null, null, null)) {
            // moveToFirst is false for an empty result, which yields an empty list.
            if (c != null && c.moveToFirst()) {
                do {
                    DownloadPart torrent = fromCursor(c);
                    torrents.add(torrent);
                } while (c.moveToNext());
            }
        } catch (Exception exc) {
            Log.v("DownloadPartDao", "queryAction failed! " + exc);
        }
        return torrents;
    }
}
