package com.torletro.beautycircle.model.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.beautycircle.model.Cache;

/**
 * The tables of the feed library's database and their columns: CACHE (stored server models, see
 * CacheDao) and CLOUD_ALBUM (the files of the cloud album known to be on the server, see
 * CloudAlbumDao).
 */
public final class Contract {

    private Contract() {
    }

    /** A column: its name and SQL type. */
    public static final class Column {
        public final String name;
        public final String type;

        Column(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    private static String createSql(String tableName, Column... columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns[i].name).append(' ').append(columns[i].type);
            if (i == 0) {
                sql.append(" PRIMARY KEY");
            }
        }
        return sql.append(')').toString();
    }

    /** A table of cache rows (id, type, data, lastModified), keyed by id. */
    public static final class TABLE {
        public final String TABLE_NAME;
        public final Column id = new Column("id", "TEXT");
        public final Column type = new Column("type", "TEXT");
        public final Column data = new Column("data", "TEXT");
        public final Column lastModified = new Column("lastModified", "INTEGER");

        TABLE(String tableName) {
            this.TABLE_NAME = tableName;
        }

        public String[] getProjection() {
            return new String[]{id.name, type.name, data.name, lastModified.name};
        }

        String createSql() {
            return Contract.createSql(TABLE_NAME, id, type, data, lastModified);
        }

        public ContentValues toContentValues(Cache cache) {
            ContentValues values = new ContentValues();
            values.put(id.name, cache.id);
            values.put(type.name, cache.type);
            values.put(data.name, cache.data);
            values.put(lastModified.name, cache.lastModified != null ? cache.lastModified.getTime() : System.currentTimeMillis());
            return values;
        }

        /** Writes (or replaces) every entry in one transaction; null entries are skipped. */
        public void bulkInsert(SQLiteDatabase db, Cache[] caches) {
            if (caches == null || caches.length == 0) {
                return;
            }
            db.beginTransaction();
            try {
                for (Cache cache : caches) {
                    if (cache != null) {
                        db.replace(TABLE_NAME, null, toContentValues(cache));
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /** The files of the cloud album known to be stored on the server, keyed by file name. */
    public static final class CloudAlbumTable {
        public final String TABLE_NAME = "CloudAlbum";
        public final Column fileName = new Column("fileName", "TEXT");
        public final Column createdTime = new Column("createdTime", "INTEGER");
        /** 0: known from the server's log; 1: uploaded from this device. */
        public final Column state = new Column("state", "INTEGER");

        String createSql() {
            return Contract.createSql(TABLE_NAME, fileName, createdTime, state);
        }
    }

    public static final TABLE CACHE = new TABLE("Cache");
    public static final CloudAlbumTable CLOUD_ALBUM = new CloudAlbumTable();
}
