/*
 * Hands out process-wide, lazily created DAO objects and SQLite database handles. Every getter is
 * static synchronized on the class, so the first caller creates an instance and all later callers
 * share it. Both database handles come from one DatabaseHelper, built from the application context
 * on first use. Once opened, the handles are kept for the life of the process.
 */
package com.torletro.beautycircle.model.database;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.beautycircle.model.database.dao.CacheDao;
import com.torletro.beautycircle.model.database.dao.CloudAlbumDao;
import com.torletro.beautycircle.model.database.dao.PostDao;
import com.pf.common.AppContext;

public abstract class DatabaseProvider {
    private static DatabaseHelper helper;
    private static SQLiteDatabase readDatabase;
    private static SQLiteDatabase writeDatabase;
    /**
     * Holds the PostDao returned by getCategoryDao.
     */
    private static PostDao categoryDao;
    private static CacheDao imageDao;

    private static CloudAlbumDao cloudAlbumDao;

    public static synchronized CacheDao getImageDao() {
        if (imageDao == null) {
            imageDao = new CacheDao();
        }
        return imageDao;
    }

    public static synchronized CloudAlbumDao getCloudAlbumDao() {
        if (cloudAlbumDao == null) {
            cloudAlbumDao = new CloudAlbumDao();
        }
        return cloudAlbumDao;
    }

    /**
     * Called only by the two database getters. AppContext.get() must already be set by the first
     * of those calls.
     */
    private static synchronized DatabaseHelper getHelper() {
        if (helper == null) {
            helper = new DatabaseHelper(AppContext.get());
        }
        return helper;
    }

    public static synchronized PostDao getCategoryDao() {
        if (categoryDao == null) {
            categoryDao = new PostDao();
        }
        return categoryDao;
    }

    public static synchronized SQLiteDatabase getReadDatabase() {
        if (readDatabase == null) {
            readDatabase = getHelper().getReadableDatabase();
        }
        return readDatabase;
    }

    public static synchronized SQLiteDatabase getWriteDatabase() {
        if (writeDatabase == null) {
            writeDatabase = getHelper().getWritableDatabase();
        }
        return writeDatabase;
    }

    /**
     * Utility class for when building an WHERE .. IN (?,?,?,...,N?) clause.
     */
    public static class SqlPlaceholders {
        public static String buildPlaceholders(final int amount) {
            // The capacity amount*2-1 is the exact result length, e.g. 3 gives "?,?,?" with five
            // characters. amount must be at least 1, because 0 gives a capacity of -1, which
            // StringBuilder rejects.
            final StringBuilder builder = new StringBuilder(amount * 2 - 1);
            builder.append('?');
            for (int i = 1; i < amount; ++i) {
                builder.append(",?");
            }
            return builder.toString();
        }
    }
}
