package com.renvivel.ycf.database.catalog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Pair;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.funcam.FunStickerPreferences;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class DatabaseOpenHelper2 extends SQLiteOpenHelper {
    private static final String TAG = "more/DatabaseOpenHelper";
    // Version 1.7, packed as (1 << 16) | 7
    private static final int VERSION = 65543;
    /**
     * Holds ordered (packed version, migration) pairs that only the constructor fills. onUpgrade
     * walks them front to back, so their order is the order in which schema changes are applied.
     */
    private List<Pair<Integer, Migration>> updates = new ArrayList<>();

    public DatabaseOpenHelper2(Context context) {
        super(context, "more.sqlite", null, VERSION);

        // The 1.1 step changes no schema and only logs when an upgrade crosses it.
        this.addUpdate(versionOf(1, 1), new Migration() {
            @Override
            public void migrate(SQLiteDatabase db) {
                Log.i(DatabaseOpenHelper2.TAG, "update db: " + versionOf(1, 1));
            }
        });
        this.addUpdate(versionOf(1, 2), new Migration() {
            @Override
            public void migrate(SQLiteDatabase db) {
                Log.i(DatabaseOpenHelper2.TAG, "update db: " + versionOf(1, 2));
                // Dropping first means this step always recreates NoticeCache with the Nindex
                // column, whatever an older table held. Any rows it had are lost.
                db.execSQL("DROP TABLE IF EXISTS NoticeCache");
                db.execSQL("CREATE TABLE NoticeCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "Nindex BIGINT,"
                        + "JsonString TEXT" + ");");
            }
        });
        this.addUpdate(versionOf(1, 3), new Migration() {
            @Override
            public void migrate(SQLiteDatabase db) {
                Log.i(DatabaseOpenHelper2.TAG, "update db: " + versionOf(1, 3));
                db.execSQL("CREATE TABLE CategoryMetadata (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "Cid BIGINT,"
                        + "JsonString TEXT" + ");");
            }
        });
        this.addUpdate(versionOf(1, 4), new Migration() {
            @Override
            public void migrate(SQLiteDatabase db) {
                Log.i(DatabaseOpenHelper2.TAG, "update db: " + versionOf(1, 4));

                db.execSQL("CREATE TABLE SkuCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "Skuid BIGINT,"
                        + "SkuType TEXT,"
                        + "SkuStartDate BIGINT,"
                        + "SkuEndDate BIGINT,"
                        + "JsonString TEXT,"
                        + "Ext_1 TEXT,"
                        + "Ext_2 TEXT" + ");");
            }
        });
        this.addUpdate(versionOf(1, 5), new Migration() {
            @Override
            public void migrate(SQLiteDatabase db) {
                Log.i(DatabaseOpenHelper2.TAG, "update db: " + versionOf(1, 5));

                db.execSQL(TemplateFileCategoryInfoColumns.createTableSql());
                db.execSQL("CREATE TABLE TemplateCategory (Id BIGINT,Lang TEXT,Name TEXT, PRIMARY KEY(Id,Lang));");
            }
        });
        this.addUpdate(versionOf(1, 6), new Migration() {
            @Override
            public void migrate(SQLiteDatabase db) {
                // Passes the template ids cached in FunStickerPreferences to
                // TemplateDao.updateTemplates with false. Unlike the other steps, it logs nothing.
                TemplateDao.updateTemplates(db, FunStickerPreferences.getCachedTids(), false);
            }
        });
        this.addUpdate(versionOf(1, 7), new Migration() {
            @Override
            public void migrate(SQLiteDatabase db) {
                db.execSQL(TemplateFileInfoColumns.upgradeTableSql());
            }
        });
    }

    /**
     * Creates all seven tables of the latest schema directly, so a fresh install runs no
     * migration. A table added by a new migration must also be added here, or new installs and
     * upgraded ones will differ.
     */
    private void createSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE TemplateMetadataCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "Tid BIGINT,"
                + "JsonString TEXT,"
                + "IsNew INT" + ");");
        db.execSQL("CREATE TABLE NoticeCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "Nindex BIGINT,"
                + "JsonString TEXT" + ");");
        db.execSQL(TemplateFileInfoColumns.createTableSql());
        db.execSQL("CREATE TABLE CategoryMetadata (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "Cid BIGINT,"
                + "JsonString TEXT" + ");");
        db.execSQL("CREATE TABLE SkuCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "Skuid BIGINT,"
                + "SkuType TEXT,"
                + "SkuStartDate BIGINT,"
                + "SkuEndDate BIGINT,"
                + "JsonString TEXT,"
                + "Ext_1 TEXT,"
                + "Ext_2 TEXT" + ");");
        db.execSQL(TemplateFileCategoryInfoColumns.createTableSql());
        db.execSQL("CREATE TABLE TemplateCategory (Id BIGINT,Lang TEXT,Name TEXT, PRIMARY KEY(Id,Lang));");
    }

    // Copies the database file to external storage; returns the database path, or "" if storage is not writable.
    public static String backupDatabase() {
        // Stays empty unless external storage is writable. Every exception is swallowed, so a
        // failure after the path is set still returns that path.
        String backupDbPath = "";
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "//data//" + Globals.getInstance().getPackageName() + "//databases//" + "more.sqlite";
                String backupDBName = "more.sqlite.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBName);
                // The path is recorded before the existence check, so a missing database file
                // still gives a non-empty result with nothing copied.
                backupDbPath = currentDBPath;
                if (currentDB.exists()) {
                    FileInputStream fis = new FileInputStream(currentDB);
                    try {
                        FileOutputStream fos = new FileOutputStream(backupDB);
                        try {
                            FileChannel src = fis.getChannel();
                            FileChannel dst = fos.getChannel();
                            // transferFrom writes src.size() bytes from offset 0 of the backup
                            // file. It overwrites any earlier backup because the output stream was
                            // opened without append.
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                        } finally {
                            fos.close();
                        }
                    } finally {
                        fis.close();
                    }
                }
            }
        } catch (Exception e) {
        }
        return backupDbPath;
    }

    private void addUpdate(int version, Migration migration) {
        // Appends without sorting or checking for duplicates, so callers must add versions in
        // increasing order.
        this.updates.add(new Pair(Integer.valueOf(version), migration));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The transaction makes schema creation all-or-nothing. If any CREATE fails, the exception
        // is logged, not rethrown, and endTransaction rolls back because setTransactionSuccessful
        // was never reached.
        db.beginTransaction();
        try {
            Log.d(TAG, "creating schema");
            this.createSchema(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i(TAG, "Exception: " + e.getMessage());
        } finally {
            Log.d(TAG, "end transaction");
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "Downgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Drops every table that createSchema makes. IF EXISTS keeps a table missing from an older
        // schema from failing the statement, and onCreate then rebuilds an empty current schema.
        db.execSQL("DROP TABLE IF EXISTS TemplateMetadataCache");
        db.execSQL("DROP TABLE IF EXISTS NoticeCache");
        db.execSQL("DROP TABLE IF EXISTS TemplateFileInfo");
        db.execSQL("DROP TABLE IF EXISTS CategoryMetadata");
        db.execSQL("DROP TABLE IF EXISTS SkuCache");
        db.execSQL("DROP TABLE IF EXISTS TemplateFileCategoryInfo");
        db.execSQL("DROP TABLE IF EXISTS TemplateCategory");
        Log.i(TAG, "Downgrading done.");
        this.onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Log.d(TAG, "Open database");
        super.onOpen(db);

        if (Globals.isMotorolaXt1060Series()) {
            return;
        }

        // Each rawQuery cursor is closed at once. synchronous OFF skips disk syncs and temp_store
        // MEMORY keeps temporary tables in RAM, trading durability on power loss for speed.
        db.rawQuery("PRAGMA synchronous = OFF;", null).close();
        db.rawQuery("PRAGMA temp_store = MEMORY;", null).close();
        db.rawQuery("PRAGMA cache_size = 20000;", null).close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        // A step runs if its version v satisfies oldVersion < v <= newVersion. For example,
        // upgrading from versionOf(1, 4) = 65540 to 65543 runs 1.5, 1.6 and 1.7 in that order and
        // skips 1.1 through 1.4.
        for (int i = 0; i < this.updates.size(); ++i) {
            Pair<Integer, Migration> kv = this.updates.get(i);
            int major = kv.first.intValue();
            if (major > oldVersion && major <= newVersion) {
                kv.second.migrate(db);
            }
        }
        Log.v(TAG, "Upgrading done.");
    }

    // Packs major and minor into a single version number.
    private int versionOf(int major, int minor) {
        // Example: versionOf(1, 5) = 65536 | 5 = 65541. minor must stay below 65536, or it spills
        // into the major bits.
        return major << 16 | minor;
    }

    /**
     * One schema step, which onUpgrade runs against the open database when an upgrade crosses its
     * registered version.
     */
    interface Migration {
        void migrate(SQLiteDatabase db);
    }
}
