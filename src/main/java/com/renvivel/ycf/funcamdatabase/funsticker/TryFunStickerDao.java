/*
 * Keeps a list of FunCamStickerOrder.FunSticker entries in TryFunStickerTable. getAll rebuilds
 * entries by parsing each row's source column as JSON with Gson. replaceAll deletes every row,
 * then inserts the list in a separate transaction, so a failed insert leaves the table empty. Most
 * errors are swallowed: getAll returns what it parsed so far, deleteRows returns -1, and insertAll
 * returns 0. A single instance is reached through getInstance.
 */
package com.renvivel.ycf.funcamdatabase.funsticker;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.ycf.funcam.FunCamStickerOrder;
import com.renvivel.ycf.funcamdatabase.FunCamDatabase;
import com.pf.common.io.IO;
import com.pf.common.json.JsonParser;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

public final class TryFunStickerDao extends FunCamDatabase.BaseDao {
    /**
     * All inserts share one transaction: any failure rolls back every row and returns 0; otherwise
     * the count is returned, e.g. 4 for a four-element list. An empty list also returns 0.
     */
    private int insertAll(SQLiteDatabase db, List<FunCamStickerOrder.FunSticker> folders) {
        int insertIndex = 0;
        db.beginTransaction();
        try {
            for (FunCamStickerOrder.FunSticker folder : folders) {
                db.insertOrThrow(TryColumns.TABLE_NAME, null, folder.toContentValues());
                insertIndex++;
            }
            db.setTransactionSuccessful();
        } catch (Throwable ignore) {
            insertIndex = 0;
        } finally {
            db.endTransaction();
        }
        return insertIndex;
    }

    /**
     * Runs without a transaction of its own. Returns -1 when the delete throws, and the exception
     * is not logged.
     */
    private int deleteRows(SQLiteDatabase db, String selection, String[] args) {
        int rowsAffected = -1;
        try {
            rowsAffected = db.delete(TryColumns.TABLE_NAME, selection, args);
        } catch (Throwable ignore) {
        }
        return rowsAffected;
    }

    public static TryFunStickerDao getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Clears the table through the shared helper inside its own transaction and returns false if
     * that throws.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        boolean ok = false;
        try {
            FunCamDatabase.deleteAllRows(db, TryColumns.TABLE_NAME);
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
     * True only when at least one row was removed; no match (0) and failure (-1) both give false.
     */
    public boolean deleteByGuid(String guid) {
        String selection = TryColumns.guid + " = ?";
        String[] selectionArgs = {guid};
        SQLiteDatabase db = getWritableDb();
        int rowsAffected = this.deleteRows(db, selection, selectionArgs);
        return rowsAffected > 0;
    }

    /**
     * An empty table makes checkCursor throw, which leaves the list empty. A parse failure on one
     * row ends the loop, keeping the entries parsed before it. Rows whose JSON yields null are
     * skipped.
     */
    public List<FunCamStickerOrder.FunSticker> getAll() {
        List<FunCamStickerOrder.FunSticker> stickers = new ArrayList<>();
        SQLiteDatabase db = getReadableDb();
        Cursor cursor = null;
        try {
            cursor = db.query(
                    TryColumns.TABLE_NAME,
                    TryColumns.getColumns(),
                    null, new String[0], null, null, null, null);
            cursor = checkCursor(cursor);
            do {
                int columnIndex = cursor.getColumnIndexOrThrow(TryColumns.source);
                FunCamStickerOrder.FunSticker sticker = JsonParser.gson.fromJson(cursor.getString(columnIndex), FunCamStickerOrder.FunSticker.class);
                if (sticker != null) {
                    stickers.add(sticker);
                }
            } while (cursor.moveToNext());
        } catch (Throwable ignore) {
        }
        // Runs after the catch, so the cursor is closed on both the success and failure paths.
        IO.closeQuietly(cursor);
        return stickers;
    }

    public int replaceAll(List<FunCamStickerOrder.FunSticker> folders) {
        SQLiteDatabase db = getWritableDb();
        int insertAll = 0;
        // The delete result is ignored; the return value counts only the rows that insertAll
        // added.
        deleteRows(db, null, new String[0]);
        try {
            insertAll = insertAll(db, folders);
        } catch (Throwable ex) {
            Log.w(TAG, " Add try stickers exception!", ex);
        }
        return insertAll;
    }

    private TryFunStickerDao() {
    }

    private static final String TAG = "TryFunStickerDao";

    public static final class TryColumns {
        private static final String TABLE_NAME = "TryFunStickerTable";
        public static final String guid = "guid";
        public static final String source = "source";

        private static String[] getColumns() {
            return new String[]{
                    guid,
                    source,
                    };
        }
    }

    /**
     * Lazily creates the single instance when getInstance first loads this class.
     */
    private static final class Holder {
        private static final TryFunStickerDao INSTANCE = new TryFunStickerDao();
    }
}
