/*
 * Stores fun sticker records in two tables: FunStickerInfo with one row per guid, and
 * FunStickerCategory with one row per guid and category. FunStickerInfo objects are rebuilt from
 * both. Each info row read triggers a category query for the same guid, so reading n rows runs n+1
 * queries. Writes and deletes touch both tables inside one outer transaction; the inner helpers
 * open nested transactions that commit only with it. Failures are logged and reported as false,
 * null or an empty collection rather than thrown. A single instance is reached through
 * getInstance.
 */
package com.renvivel.ycf.funcamdatabase.funsticker;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FunStickerDao extends FunCamDatabase.BaseDao {
    /**
     * Runs on the caller's database. Because of the outer transaction, if the second delete
     * throws, the first is rolled back too and false is returned. Row counts are ignored, so a
     * guid with no rows still returns true.
     */
    public static boolean deleteByGuid(SQLiteDatabase db, String guid) {
        db.beginTransaction();
        boolean ok = false;
        try {
            FunCamDatabase.deleteByColumn(db, InfoColumns.TABLE_NAME, InfoColumns.guid, guid);
            FunCamDatabase.deleteByColumn(db, CategoryColumns.TABLE_NAME, CategoryColumns.guid, guid);
            db.setTransactionSuccessful();
            ok = true;
        } catch (Throwable ex) {
            Log.e(TAG, "delete failed!!! guid=" + guid, ex);
        } finally {
            db.endTransaction();
        }
        return ok;
    }

    /**
     * Expects the cursor already on its first row, as checkCursor leaves it. Duplicate category
     * rows collapse into one set entry.
     */
    private static Set<String> readCategories(Cursor cursor) {
        Set<String> categories = new HashSet<>();
        do {
            categories.add(cursor.getString(cursor.getColumnIndexOrThrow(CategoryColumns.category)));
        } while (cursor.moveToNext());
        return categories;
    }

    /**
     * A guid with no category rows makes checkCursor throw, which is caught and gives an empty
     * set, the same result as a failed query. The cursor is closed in finally on both paths.
     */
    private static Set<String> queryCategories(SQLiteDatabase db, String guid) {
        db.beginTransaction();
        Cursor cursor = null;
        Set<String> categories;
        try {
            cursor = db.query(
                    CategoryColumns.TABLE_NAME,
                    CategoryColumns.getColumns(),
                    CategoryColumns.guid + "=?",
                    new String[]{guid},
                    null,
                    null,
                    null,
                    null);
            cursor = checkCursor(cursor);
            categories = readCategories(cursor);
            db.setTransactionSuccessful();
        } catch (Throwable ex) {
            Log.e(TAG, "getCategoriesByGuid guid=" + guid, ex);
            return Collections.emptySet();
        } finally {
            db.endTransaction();
            IO.closeQuietly(cursor);
        }
        return categories;
    }

    /**
     * Reads the cursor's current row. The nested category query uses a separate cursor, so this
     * cursor's position is unchanged. Unknown source text becomes BUILT_IN. A null guid or folder
     * in the row makes build throw, which the calling method catches.
     */
    private static FunStickerInfo readInfo(SQLiteDatabase db, Cursor cursor) {
        FunStickerInfo.Builder infoBuilder = FunStickerInfo.builder();

        infoBuilder.setGuid(cursor.getString(cursor.getColumnIndexOrThrow(InfoColumns.guid)));
        infoBuilder.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow(InfoColumns.version)));
        infoBuilder.setSource(FunStickerInfo.Source.fromDatabaseText(cursor.getString(cursor.getColumnIndexOrThrow(InfoColumns.source))));
        infoBuilder.setFolder(cursor.getString(cursor.getColumnIndexOrThrow(InfoColumns.folder)));
        infoBuilder.setCategories(queryCategories(db, cursor.getString(cursor.getColumnIndexOrThrow(InfoColumns.guid))));

        return infoBuilder.build();
    }

    /**
     * Uses do-while because checkCursor has already moved to the first row. One FunStickerInfo is
     * added per row, in cursor order.
     */
    private static List<FunStickerInfo> readInfos(SQLiteDatabase db, Cursor cursor) {
        List<FunStickerInfo> infos = new ArrayList<>();
        do {
            FunStickerInfo info = readInfo(db, cursor);
            infos.add(info);
        } while (cursor.moveToNext());
        return infos;
    }

    public static FunStickerDao getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * An empty category set inserts nothing. A failing insertOrThrow propagates after this nested
     * transaction ends without success, which makes the enclosing transaction roll back as a
     * whole.
     */
    private static void insertCategories(SQLiteDatabase db, FunStickerInfo info) {
        db.beginTransaction();
        try {
            for (String category : info.getCategories()) {
                ContentValues values = new ContentValues();
                values.put(CategoryColumns.guid, info.getGuid());
                values.put(CategoryColumns.category, category);
                db.insertOrThrow(CategoryColumns.TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private final static String TAG = "FunStickerDao";

    public boolean deleteInfo(String guid) {
        return deleteByGuid(getWritableDb(), guid);
    }

    /**
     * Clears both tables in one transaction: either both become empty or, on failure, neither
     * changes and false is returned.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        boolean ok = false;
        try {
            FunCamDatabase.deleteAllRows(db, InfoColumns.TABLE_NAME);
            FunCamDatabase.deleteAllRows(db, CategoryColumns.TABLE_NAME);
            db.setTransactionSuccessful();
            ok = true;
        } catch (Throwable ex) {
            Log.e(TAG, "deleteAll failed!!!", ex);
        } finally {
            db.endTransaction();
        }
        return ok;
    }

    /**
     * Returns null when no row matches, because checkCursor throws on an empty cursor, or when any
     * read fails; both cases are logged as a warning. If several rows share the guid, only the
     * first is read.
     */
    public FunStickerInfo getInfoByGuid(String guid) {
        SQLiteDatabase db = getReadableDb();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query(InfoColumns.TABLE_NAME,
                    InfoColumns.getColumns(),
                    InfoColumns.guid + "=?",
                    new String[]{guid},
                    null,
                    null,
                    null,
                    null);
            cursor = checkCursor(cursor);

            FunStickerInfo info = readInfo(db, cursor);
            db.setTransactionSuccessful();
            return info;
        } catch (Throwable ex) {
            Log.w(TAG, "getInfoByGuid guid=" + guid, ex);
        } finally {
            db.endTransaction();
            IO.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Ordering by _id DESC with the limit gives the most recently inserted rows first: limit 3
     * over rows with _id 1 to 5 returns 5, 4, 3. An empty table gives an empty list through the
     * checkCursor exception. A limit of 0 or less returns without touching the database.
     */
    public List<FunStickerInfo> getLatestInfos(int limit) {
        if (limit <= 0) {
            return Collections.emptyList();
        }
        SQLiteDatabase db = getReadableDb();
        db.beginTransaction();
        Cursor cursor = null;
        List<FunStickerInfo> list;
        try {
            cursor = db.query(InfoColumns.TABLE_NAME,
                    InfoColumns.getColumns(),
                    null, new String[0],
                    null, null,
                    "_id DESC",
                    Integer.toString(limit));
            cursor = checkCursor(cursor);
            list = readInfos(db, cursor);
            db.setTransactionSuccessful();
        } catch (Throwable ex) {
            Log.e(TAG, "getLatestInfos", ex);
            list = Collections.emptyList();
        } finally {
            db.endTransaction();
            IO.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * If the guid is already stored, the stored record is returned as is, so a newer version or
     * folder in info is not written. Otherwise the argument is returned on success, or null on
     * failure.
     */
    public FunStickerInfo insert(FunStickerInfo info) {
        FunStickerInfo fromDatabase = getInfoByGuid(info.getGuid());
        if (fromDatabase != null) {
            return fromDatabase;
        }
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            insertCategories(db, info);
            // Categories are inserted before the info row, inside the same transaction, so a
            // failure in either leaves neither table changed.
            long rowId = db.insertOrThrow(InfoColumns.TABLE_NAME, null, info.toContentValues());
            Log.d(TAG, "insert success!!! rowId=" + rowId);
            db.setTransactionSuccessful();
        } catch (Throwable ex) {
            Log.e(TAG, "insert failed!!! info=" + info, ex);
            return null;
        } finally {
            db.endTransaction();
        }
        return info;
    }

    public static final class CategoryColumns {
        private static final String TABLE_NAME = "FunStickerCategory";
        public static final String guid = "guid";
        public static final String category = "category";

        private static String[] getColumns() {
            return new String[]{
                    guid,
                    category,
                    };
        }

    }

    public static final class InfoColumns {
        private static final String TABLE_NAME = "FunStickerInfo";
        public static final String guid = "guid";
        public static final String version = "version";
        public static final String source = "source";
        public static final String folder = "folder";

        private static String[] getColumns() {
            return new String[]{
                    guid,
                    version,
                    source,
                    folder,
                    };
        }
    }

    /**
     * Private so that Holder.INSTANCE is the only instance.
     */
    private FunStickerDao() {
    }

    /**
     * Created when getInstance first touches Holder; JVM class initialization makes that creation
     * happen once even across threads.
     */
    private static final class Holder {
        private static final FunStickerDao INSTANCE = new FunStickerDao();
    }
}
