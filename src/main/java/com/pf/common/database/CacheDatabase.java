/*
 * Keeps one row per key in a single SQLite table, holding the string, a type label and the store
 * time in millis. The key-based methods do the work, and the request overloads pass the request
 * URL as the key. Reads and writes catch RuntimeException and log it, so a database failure looks
 * like a missing entry or a skipped write. The instance is a process-wide singleton built lazily
 * from the application context.
 */
package com.pf.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pf.common.AppContext;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.torletro.beautycircle.model.Cache;

import java.util.Date;

/**
 * A small database of cached server responses and other strings, each under a key (for a request:
 * its {@link HttpRequest#getRequestUrl()}), with the time it was stored.
 */
public final class CacheDatabase extends SQLiteOpenHelper {
    private static final String TAG = "CacheDatabase";
    private static final String DB_NAME = "pf_cache.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "cache";
    private static final String COL_ID = "id";
    private static final String COL_TYPE = "type";
    private static final String COL_DATA = "data";
    private static final String COL_MODIFIED = "lastModified";

    private static CacheDatabase instance;

    private CacheDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so concurrent first callers share one helper; the database file itself opens on
     * the first read or write.
     */
    public static synchronized CacheDatabase getInstance() {
        if (instance == null) {
            instance = new CacheDatabase(AppContext.get());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column as primary key makes each key unique, which put relies on to replace a row
        // rather than add one.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " TEXT PRIMARY KEY, " + COL_TYPE + " TEXT, "
                + COL_DATA + " TEXT, " + COL_MODIFIED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every cached entry is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    // by key

    /** The stored entry, or null. */
    public Cache getCache(String key) {
        if (key == null) {
            return null;
        }
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{COL_ID, COL_TYPE, COL_DATA, COL_MODIFIED},
                COL_ID + "=?", new String[]{key}, null, null, null)) {
            if (c.moveToFirst()) {
                Cache cache = new Cache();
                // Column indexes follow the order of the projection above.
                cache.id = c.getString(0);
                cache.type = c.getString(1);
                cache.data = c.getString(2);
                cache.lastModified = new Date(c.getLong(3));
                return cache;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "getCache " + key, e);
        }
        return null;
    }

    /** The stored data, or null. */
    public String get(String key) {
        Cache cache = getCache(key);
        return cache != null ? cache.data : null;
    }

    /** Stores data under key, stamped now. */
    public void put(String key, String data) {
        if (key == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COL_ID, key);
        // The type column is always the String class name here.
        values.put(COL_TYPE, String.class.getName());
        values.put(COL_DATA, data);
        values.put(COL_MODIFIED, System.currentTimeMillis());
        try {
            // CONFLICT_REPLACE overwrites an existing row with the same key, replacing data and
            // time together.
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (RuntimeException e) {
            Log.w(TAG, "put " + key, e);
        }
    }

    public void remove(String key) {
        if (key == null) {
            return;
        }
        try {
            getWritableDatabase().delete(TABLE, COL_ID + "=?", new String[]{key});
        } catch (RuntimeException e) {
            Log.w(TAG, "remove " + key, e);
        }
    }

    /** Removes every entry whose key starts with prefix (e.g. all pages of one URL). */
    public void deleteByPrefix(String prefix) {
        if (prefix == null) {
            return;
        }
        // Backslash is escaped first so the escapes added for % and _ are not doubled; e.g. prefix
        // a_b becomes a\_b% and matches a_bc but not axbc.
        String escaped = prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        try {
            getWritableDatabase().delete(TABLE, COL_ID + " LIKE ? ESCAPE '\\'", new String[]{escaped + "%"});
        } catch (RuntimeException e) {
            Log.w(TAG, "deleteByPrefix " + prefix, e);
        }
    }

    /** Keeps the entry under key as fresh: its stored time becomes now. */
    public void save(String key) {
        if (key == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COL_MODIFIED, System.currentTimeMillis());
        try {
            // Only changes an existing row: for an absent key nothing is stored.
            getWritableDatabase().update(TABLE, values, COL_ID + "=?", new String[]{key});
        } catch (RuntimeException e) {
            Log.w(TAG, "save " + key, e);
        }
    }

    public void clear() {
        try {
            // Deletes every row but keeps the table.
            getWritableDatabase().delete(TABLE, null, null);
        } catch (RuntimeException e) {
            Log.w(TAG, "clear", e);
        }
    }

    // by request

    public Cache get(HttpRequest request) {
        // Unlike the key overloads, get with a request returns the whole entry while getCache
        // returns only the data; a null request throws NullPointerException.
        return getCache(request.getRequestUrl());
    }

    public String getCache(HttpRequest request) {
        return get(request.getRequestUrl());
    }

    public void put(HttpRequest request, String data) {
        put(request.getRequestUrl(), data);
    }

    public void remove(HttpRequest request) {
        remove(request.getRequestUrl());
    }
}
