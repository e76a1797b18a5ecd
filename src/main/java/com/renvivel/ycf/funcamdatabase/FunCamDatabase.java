/*
 * Gives the app one shared SQLite database and one instance of each DAO. Both are created lazily
 * on first request. The open helper is built from Globals.getInstance() under double-checked
 * locking, and each DAO getter is static synchronized. The static delete helpers wrap each delete
 * in its own transaction and log the affected row count. DAOs extend BaseDao, which reaches the
 * database through getOpenHelper, so the first database access from any DAO creates the helper.
 */
package com.renvivel.ycf.funcamdatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.funcamdatabase.effectinfo.EffectInfoDao;
import com.renvivel.ycf.funcamdatabase.effectinfo.PaletteStyleDao;
import com.renvivel.ycf.funcamdatabase.effectinfo.PatternMaskDao;
import com.renvivel.ycf.funcamdatabase.guidextra.GuidExtraDao;
import com.renvivel.ycf.funcamdatabase.palette.StickerDao;
import com.renvivel.ycf.funcamdatabase.palette.TagDao;
import com.renvivel.ycf.funcamdatabase.pattern.RatingDao;
import com.renvivel.ycf.funcamdatabase.pattern2.TryDao;
import com.renvivel.ycf.funcamdatabase.pattern2.TryStickerDao;
import com.renvivel.ycf.funcamdatabase.patterndata.PatternDao;
import com.renvivel.ycf.funcamdatabase.set.SetDao;
import com.renvivel.ycf.funcamdatabase.tattoo.TattooDao;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.Log;

public final class FunCamDatabase {
    private static final String TAG = "FunCamDatabase";
    /**
     * volatile so that the unlocked read in getOpenHelper sees a fully constructed helper once
     * another thread has published it.
     */
    private static volatile DatabaseOpenHelper openHelper;
    /**
     * Each DAO field below starts null and is set by its static synchronized getter. The class
     * lock makes concurrent first calls share one instance.
     */
    private static TryStickerDao tryStickerDao;
    private static RatingDao ratingDao;
    private static PatternDao patternDao;
    private static SetDao setDao;
    private static TagDao tagDao;
    private static PaletteStyleDao paletteStyleDao;
    private static PatternMaskDao patternMaskDao;
    /**
     * Holds the EffectInfoDao returned by getEffectInfoDao, despite the field name.
     */
    private static EffectInfoDao patternSettingDao;
    private static TryDao tryDao;
    private static TattooDao tattooDao;
    private static GuidExtraDao guidExtraDao;
    private static StickerDao stickerDao;

    private FunCamDatabase() {
    }

    /**
     * The value is bound as a selection argument rather than pasted into the SQL, so quotes in it
     * need no escaping. The row count comes from deleteRows, e.g. 3 when three rows have column
     * equal to value and 0 when none do.
     */
    public static int deleteByColumn(SQLiteDatabase db, String table, String column, String value) {
        final String select = column + "=?";
        final String[] args = {value};
        int rowsAffected = deleteRows(db, table, select, args);
        Log.d(TAG, "delete table=" + table + ", column=" + column + ", value=" + value + ", rowsAffected=" + rowsAffected);
        return rowsAffected;
    }

    /**
     * The transaction here nests inside any transaction the caller already holds, as in
     * FunStickerDao.deleteByGuid, and then commits only with the outer one. If delete throws,
     * endTransaction rolls back and the exception propagates.
     */
    private static int deleteRows(SQLiteDatabase db, String table, String select, String[] args) {
        int rowsAffected = -1;
        db.beginTransaction();
        try {
            rowsAffected = db.delete(table, select, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rowsAffected;
    }

    public static int deleteAllRows(SQLiteDatabase db, String table) {
        // Passing "1" as the where clause matches every row and makes SQLiteDatabase.delete report
        // how many rows it removed.
        int rowsAffected = deleteRows(db, table, "1", new String[0]);
        Log.d(TAG, "delete all table=" + table + ", rowsAffected=" + rowsAffected);
        return rowsAffected;
    }

    /**
     * Lazy creation: the first call builds the DAO and later calls return the same object.
     */
    public static synchronized SetDao getSetDao() {
        if (setDao == null) {
            setDao = new SetDao();
        }
        return setDao;
    }

    /**
     * The first null check avoids locking once the helper exists. The second check inside the lock
     * stops two threads that both saw null from building two helpers.
     */
    public static DatabaseOpenHelper getOpenHelper() {
        if (openHelper == null) {
            synchronized (FunCamDatabase.class) {
                if (openHelper == null) {
                    openHelper = new DatabaseOpenHelper(Globals.getInstance());
                }
            }
        }
        return openHelper;
    }

    public static synchronized EffectInfoDao getEffectInfoDao() {
        if (patternSettingDao == null) {
            patternSettingDao = new EffectInfoDao();
        }
        return patternSettingDao;
    }

    public static synchronized TattooDao getTattooDao() {
        if (tattooDao == null) {
            tattooDao = new TattooDao();
        }
        return tattooDao;
    }

    public static synchronized PatternMaskDao getPatternMaskDao() {
        if (patternMaskDao == null) {
            patternMaskDao = new PatternMaskDao();
        }
        return patternMaskDao;
    }

    public static synchronized PaletteStyleDao getPaletteStyleDao() {
        if (paletteStyleDao == null) {
            paletteStyleDao = new PaletteStyleDao();
        }
        return paletteStyleDao;
    }

    public static synchronized RatingDao getRatingDao() {
        if (ratingDao == null) {
            ratingDao = new RatingDao();
        }
        return ratingDao;
    }

    public static synchronized TagDao getTagDao() {
        if (tagDao == null) {
            tagDao = new TagDao();
        }
        return tagDao;
    }

    public static synchronized TryStickerDao getTryStickerDao() {
        if (tryStickerDao == null) {
            tryStickerDao = new TryStickerDao();
        }
        return tryStickerDao;
    }

    public static synchronized TryDao getTryDao() {
        if (tryDao == null) {
            tryDao = new TryDao();
        }
        return tryDao;
    }

    public static synchronized StickerDao getStickerDao() {
        if (stickerDao == null) {
            stickerDao = new StickerDao();
        }
        return stickerDao;
    }

    public static synchronized GuidExtraDao getGuidExtraDao() {
        if (guidExtraDao == null) {
            guidExtraDao = new GuidExtraDao();
        }
        return guidExtraDao;
    }

    public static synchronized PatternDao getPatternDao() {
        if (patternDao == null) {
            patternDao = new PatternDao();
        }
        return patternDao;
    }

    /**
     * Base for the DAOs: validates cursors and reaches the database through the shared helper.
     */
    public static class BaseDao {

        /**
         * On success the cursor is left on its first row, so callers read it with a do-while loop
         * and no further moveToFirst. A null cursor fails the check, and an empty one throws
         * IllegalArgumentException. Callers that catch Throwable turn that into their own empty
         * result.
         */
        protected static Cursor checkCursor(Cursor cursor) {
            ObjectHelper.checkNotNullWithMessage(cursor, "cursor is null!!!");
            if (!cursor.moveToFirst()) {
                throw new IllegalArgumentException("cursor is empty!!!");
            }
            return cursor;
        }

        /**
         * Each call goes through getOpenHelper, so a DAO needs no setup before its first query.
         */
        protected final SQLiteDatabase getReadableDb() {
            return getOpenHelper().getReadableDatabase();
        }

        protected final SQLiteDatabase getWritableDb() {
            return getOpenHelper().getWritableDatabase();
        }
    }

}
