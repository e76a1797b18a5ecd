/*
 * Keeps download-failure records as Gson JSON in the DownloadFailedLogDao table, each stamped with
 * System.nanoTime. insert maps the caller's running index onto one of ten _id slots and replaces
 * that row. getAll reads every row, newest stamp first, and parses each one back into a
 * DownloadFailedLog. One shared instance is reached through getInstance.
 */
package com.renvivel.ycf.funcamdatabase.downloadfailedlog;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.pf.common.json.JsonParser;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DownloadFailedLogDao extends FunCamDatabase.BaseDao{
    private ContentValues toValues(long id, DownloadFailedLog downloadFailedLog) {
        ContentValues values = new ContentValues();
        // Only ten rows are kept; the index wraps around onto older slots.
        values.put("_id", id % 10);
        values.put("log", JsonParser.gson.toJson(downloadFailedLog));
        // A nanoTime value only means something compared with other nanoTime readings; getAll
        // sorts on it to list the newest first.
        long elapsedTime = System.nanoTime();
        values.put("timestamp", elapsedTime);

        return values;
    }

    public static final class Columns {
        private static String[] getColumns() {
            return new String[] {
                    "_id",
                    "log",
                    "timestamp"
            };
        }
    }

    private DownloadFailedLogDao(){}

    public static DownloadFailedLogDao getInstance() {
        return DownloadFailedLogDao.InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        /**
         * The JVM initialises this holder once, on the first getInstance call, so every caller
         * shares this instance.
         */
        private static final DownloadFailedLogDao INSTANCE = new DownloadFailedLogDao();
    }

    private List<DownloadFailedLog> readLogs(Cursor cursor) {
        List<DownloadFailedLog> downloadFailedLogs = new ArrayList<>();
        // The loop reads the current row before advancing, so the cursor must already be on a row
        // when it arrives; getAll passes it through checkCursor first.
        do{
            String logJson = cursor.getString(cursor.getColumnIndexOrThrow("log"));
            DownloadFailedLog downloadFailedLog = JsonParser.gson.fromJson(logJson, DownloadFailedLog.class);
            downloadFailedLogs.add(downloadFailedLog);
        }while(cursor.moveToNext());
        return downloadFailedLogs;
    }

    public long insert(long index, DownloadFailedLog downloadFailedLog) {
        final SQLiteDatabase db = this.getWritableDb();
        long id = -1;
        try {
            // replaceOrThrow issues an INSERT OR REPLACE, so a stored row with a conflicting _id
            // is replaced; the result is the new row id, or -1 after a logged full-disk error or
            // any other error.
            id = db.replaceOrThrow("DownloadFailedLogDao", null, toValues(index, downloadFailedLog));
        } catch (SQLiteFullException e) {
            Log.e("DownloadFailedLogDao",
                    "DownloadFailedLogDao insert failed with SQLiteFullException and index is " + index, e);
        } catch (Throwable e) {
            return -1;
        }
        return id;
    }

    public List<DownloadFailedLog> getAll() {
        final SQLiteDatabase db = getReadableDb();
        Cursor cursor = null;
        List<DownloadFailedLog> downloadFailedLogs;
        try {
            cursor = db.query("DownloadFailedLogDao",
                    Columns.getColumns(), null, null, null, null, "timestamp DESC", null);
            cursor = checkCursor(cursor);
            downloadFailedLogs = readLogs(cursor);
        } catch (Throwable e) {
            // Any error while querying, checking or parsing gives an empty immutable list instead
            // of a partial one.
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
        return downloadFailedLogs;

    }
}
