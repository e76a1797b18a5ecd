/*
 * Lazily creates and caches, for the whole process, the "more" database helper, its readable and
 * writable SQLiteDatabase handles, and the DAO and store objects. Each getter is static
 * synchronized on the class, so concurrent first calls build exactly one instance and later calls
 * return the cached one. Both database getters go through getMoreDbHelper, which builds the helper
 * from the Globals instance on first use. Nothing in this class closes or resets what it caches.
 */
package com.renvivel.ycf;

import android.database.sqlite.SQLiteDatabase;

import com.renvivel.ycf.database.more.MoreDatabaseHelper;
import com.renvivel.ycf.database.more.effect.EffectDao;
import com.renvivel.ycf.database.more.filter.FilterDao;
import com.renvivel.ycf.database.more.frame.FavoriteStore;
import com.renvivel.ycf.database.more.frame.FrameQueryStore;
import com.renvivel.ycf.database.more.frame.FrameTypeDao;
import com.renvivel.ycf.database.more.sticker.StickerDao;

public class MoreDatabaseManager {
    private static MoreDatabaseHelper moreDbHelper = null;
    private static SQLiteDatabase moreReadableDb = null;
    private static SQLiteDatabase moreWritableDb = null;
    private static StickerDao stickerDao = null;
    private static FilterDao filterDao = null;
    private static EffectDao effectDao = null;
    private static FrameTypeDao frameTypeDao = null;
    private static FrameQueryStore frameQueryStore = null;
    private static FavoriteStore favoriteStore = null;
    /**
     * Called from inside the other synchronized getters. That works because they hold the same
     * class lock and Java locks are reentrant.
     */
    private synchronized static MoreDatabaseHelper getMoreDbHelper() {
        if (moreDbHelper == null) {
            Globals globals = Globals.getInstance();
            moreDbHelper = new MoreDatabaseHelper(globals);
        }
        return moreDbHelper;
    }

    public synchronized static SQLiteDatabase getMoreReadableDb() {
        if (moreReadableDb == null) {
            // Through SQLiteOpenHelper, the first call may create or upgrade the database file, so
            // it can be slow. Later calls return the cached handle without asking the helper
            // again.
            moreReadableDb = getMoreDbHelper().getReadableDatabase();
        }
        return moreReadableDb;
    }

    public synchronized static SQLiteDatabase getMoreWritableDb() {
        if (moreWritableDb == null) {
            // Cached separately from the readable handle, so each kind is requested from the
            // helper once.
            moreWritableDb = getMoreDbHelper().getWritableDatabase();
        }
        return moreWritableDb;
    }

    public synchronized static FrameQueryStore getFrameQueryStore() {
        // The stores and DAOs are built with no arguments; no database handle is passed to them
        // here.
        if (frameQueryStore == null) {
            frameQueryStore = new FrameQueryStore();
        }
        return frameQueryStore;
    }

    public synchronized static FavoriteStore getFavoriteStore() {
        if (favoriteStore == null) {
            favoriteStore = new FavoriteStore();
        }
        return favoriteStore;
    }

    public synchronized static StickerDao getStickerDao() {
        if (stickerDao == null) {
            stickerDao = new StickerDao();
        }
        return stickerDao;
    }

    public synchronized static FilterDao getFilterDao() {
        if (filterDao == null) {
            filterDao = new FilterDao();
        }
        return filterDao;
    }

    public synchronized static EffectDao getEffectDao() {
        if (effectDao == null) {
            effectDao = new EffectDao();
        }
        return effectDao;
    }

    public synchronized static FrameTypeDao getFrameTypeDao() {
        if (frameTypeDao == null) {
            frameTypeDao = new FrameTypeDao();
        }
        return frameTypeDao;
    }
}
