/*
 * Reads and writes rows of the cache table through two database handles taken from
 * DatabaseProvider. Every lookup goes through queryCaches, which builds one IN query with a
 * placeholder per id, maps each row to a Cache and reorders the list to follow the requested ids;
 * getCache wraps a single id for it. Writes take three routes: the table contract's bulk insert,
 * an insert-or-replace of one row, and an update keyed by id that changes nothing when no stored
 * row has that id.
 */
package com.torletro.beautycircle.model.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torletro.beautycircle.model.database.Contract;
import com.torletro.beautycircle.model.database.DatabaseProvider;
import com.torletro.beautycircle.model.Cache;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CacheDao {
    /**
     * Both handles are fetched once, when the DAO is constructed, and reused by every call on this
     * instance.
     */
    private final SQLiteDatabase readDb = DatabaseProvider.getReadDatabase();
    private final SQLiteDatabase writeDb = DatabaseProvider.getWriteDatabase();

    /**
     * Returns null for a null or empty id and also when no row matches; otherwise it returns the
     * first entry that queryCaches gives back.
     */
    public Cache getCache(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        List<String> list = new ArrayList<>();
        list.add(id);

        List<Cache> caches = queryCaches(list);
        return caches.isEmpty() ? null : caches.get(0);
    }

    /**
     * Never returns null: a null or empty id list, a null cursor, no matching rows or a missing
     * column each give an empty list. A repeated id still matches each stored row once, so
     * duplicates in the request do not duplicate results.
     */
    public List<Cache> queryCaches(final List<String> id) {
        List<Cache> result = new ArrayList<>();

        if (CollectionUtils.isEmpty(id)) {
            return result;
        }

        Cursor cursor = null;
        try {
            String[] projection = Contract.CACHE.getProjection();
            // The number of placeholders and the length of selectionArgs both come from id.size(),
            // so they always agree, and each id is passed as a bound argument rather than joined
            // into the SQL text.
            String selection = Contract.CACHE.id.name + " IN (" + DatabaseProvider.SqlPlaceholders.buildPlaceholders(id.size()) + ")";
            String[] selectionArgs = id.toArray(new String[id.size()]);
            cursor = readDb.query(false, Contract.CACHE.TABLE_NAME, projection, selection, selectionArgs, null, null, null, null);

            if (cursor == null) {
                Log.w("Failed to query: cursor is null");
                return result;
            }

            // A query that matches nothing is logged as a warning and returns the empty list.
            if (!cursor.moveToFirst()) {
                Log.w("Failure of cursor.moveToFirst().");
                return result;
            }

            int idIndex = cursor.getColumnIndex(Contract.CACHE.id.name);
            int lastModifiedIndex = cursor.getColumnIndex(Contract.CACHE.lastModified.name);
            int typeIndex = cursor.getColumnIndex(Contract.CACHE.type.name);
            int dataIndex = cursor.getColumnIndex(Contract.CACHE.data.name);

            // A negative index means the cursor lacks that column; the method stops before
            // building any Cache rather than read with a bad index.
            if (idIndex < 0 || lastModifiedIndex < 0 || typeIndex < 0 || dataIndex < 0) {
                Log.w("cursor.getColumnIndex() returned negative number");
                return result;
            }

            do {
                Cache cache = new Cache();
                cache.id = cursor.getString(idIndex);
                // The column's long value is handed to Date(long), which reads it as milliseconds
                // since the epoch.
                cache.lastModified = new Date(cursor.getLong(lastModifiedIndex));
                cache.type = cursor.getString(typeIndex);
                cache.data = cursor.getString(dataIndex);

                result.add(cache);
            } while (cursor.moveToNext());

            // Keep the results in the order of the requested ids.
            Collections.sort(result, new Comparator<Cache>() {
                @Override
                public int compare(Cache o1, Cache o2) {
                    // Each entry ranks by the position of its id in the request list. For a
                    // request [b, a] whose rows come back as a, b, the ranks are 1 and 0, so the
                    // result becomes b, a. indexOf uses the first occurrence of an id.
                    return Integer.valueOf(id.indexOf(o1.id)).compareTo(id.indexOf(o2.id));
                }
            });
            return result;

        } catch (Exception e) {
            // The exception is logged and not rethrown; rows added before the failure are returned
            // in the order they were read, without the sort.
            Log.e("Exception: ", e.getMessage());
        } finally {
            // Runs on every path, including the early returns inside the try, so the cursor is
            // closed whenever one was opened.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * How conflicting ids are handled is decided by the contract's bulkInsert, not here.
     */
    public void saveCaches(Cache[] caches) {
        Contract.CACHE.bulkInsert(writeDb, caches);
    }

    public void saveCache(Cache cache) {
        Contract.TABLE table = Contract.CACHE;
        // SQLite replace inserts the row or, when it clashes with an existing row's unique key,
        // deletes that row and inserts this one.
        writeDb.replace(table.TABLE_NAME, null, table.toContentValues(cache));
    }

    public void updateCache(Cache cache) {
        String selection = Contract.CACHE.id.name + " = ?";
        // update changes zero rows when no stored id matches, so this method never creates a row.
        String[] selectionArgs = { String.valueOf(cache.id) };

        Contract.TABLE table = Contract.CACHE;
        writeDb.update(table.TABLE_NAME, table.toContentValues(cache), selection, selectionArgs);
    }
}
