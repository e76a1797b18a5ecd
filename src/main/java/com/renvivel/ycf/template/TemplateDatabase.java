/*
 * Opens the SQLite store of parsed template, palette, look and localization data, and checks that
 * data on every open. When the database is empty, the stored content version differs from the
 * bundled one, or data is incomplete, the check zeroes the stored version, clears and reparses
 * templates, and then stores the bundled version. While onOpen runs, the opening thread can fetch
 * the database from a thread-local. A failed check raises an exception that posts a toast and
 * makes the getters delete the files, zero the version and reopen once. getDatabaseAsync shares a
 * single background open among all callers.
 */
package com.renvivel.ycf.template;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.Toast;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.funcamdatabase.FuncamDataStore;
import com.pf.common.io.IO;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class TemplateDatabase extends SQLiteOpenHelper {
    /**
     * Resolved against Environment.getDataDirectory(); with a data directory of /data it becomes
     * /data/data/<package>/databases/template_ycf.sqlite. It is built during class initialization,
     * so Globals must already be set up when this class is first used.
     */
    private static final String DB_PATH = "data/" + Globals.getInstance().getPackageName() + "/databases/template_ycf.sqlite";
    private static final RecoverType recoverType = RecoverType.REPARSE_BUILTIN;

    /**
     * Created lazily under the lock of getDatabaseAsync and never cleared, so every caller shares
     * one open attempt and its result, success or failure.
     */
    private ListenableFutureTask<SQLiteDatabase> dbFuture;
    /**
     * Holds the database only while onOpen runs on the opening thread, so database requests made
     * on that thread during recovery get it directly instead of re-entering SQLiteOpenHelper,
     * which rejects recursive opens.
     */
    private final ThreadLocal<SQLiteDatabase> threadDb = new ThreadLocal<>();
    /**
     * Pairs of a target schema version and a migration step; onUpgrade applies them in list order,
     * not sorted by version.
     */
    private final List<Pair<Integer, SchemaStep>> upgradeSteps = new ArrayList<Pair<Integer, SchemaStep>>();

    TemplateDatabase(Context context) {
        // Schema version 1 and the default cursor factory; the file name must match the end of
        // DB_PATH, because deletion and asset copying address the file by that path rather than
        // through the helper.
        super(context, "template_ycf.sqlite", null, 1);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Log.i("template.TemplateDatabase", "Open database");
        super.onOpen(db);
        threadDb.set(db);

        try {
            // Runs on every open, not only after creation, so each open rechecks the content
            // version before the database is handed out.
            recover();
        } catch (final Throwable th) {
            Log.logException("template.TemplateDatabase", th);
            // Cleared before rethrowing so that later requests on this thread go through the
            // helper instead of reusing this handle.
            threadDb.remove();
            // Any failure, checked or not, becomes DataReconstructException; building it posts a
            // toast, and the getters catch it as a DBException to rebuild the file.
            throw new DataReconstructException();
        }

        threadDb.remove();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try
        {
            Log.i("template.TemplateDatabase", "creating schema");
            createSchema(db);
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            // The error is logged, not rethrown; since the transaction was not marked successful,
            // endTransaction rolls back every table created before the failure.
            Log.e("template.TemplateDatabase", "Exception: " + e.getMessage());
        }
        finally {
            Log.i("template.TemplateDatabase", "end transaction");
            db.endTransaction();
        }
    }

    /**
     * Several numeric-looking columns, such as PaletteInfo.ColorCount, PaletteOrder and ListOrder,
     * are declared TEXT, so SQLite stores values in them as text and ORDER BY compares strings,
     * putting "10" before "9".
     */
    private static void createSchema(SQLiteDatabase db) {
        // ON CONFLICT REPLACE means that inserting an existing PatternGUID, PaletteGUID and Source
        // triple deletes the old row and inserts the new one with a fresh _id.
        db.execSQL(
                "CREATE TABLE PatternPaletteInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "PatternGUID TEXT,"
                        + "PaletteGUID TEXT,"
                        + "Source TEXT,"
                        + "Type TEXT,"
                        + "ColorCount Integer,"
                        + "ColorIntensities TEXT,"
                        + "Radius TEXT,"
                        + "HiddenIntensity TEXT, UNIQUE (PatternGUID, PaletteGUID, Source) ON CONFLICT REPLACE"
                        + ");");
        db.execSQL(
                "CREATE TABLE PatternInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "GUID TEXT,"
                        + "PatternType TEXT,"
                        + "Name TEXT,"
                        + "ThumbPath TEXT,"
                        + "Source TEXT,"
                        + "SupportMode TEXT,"
                        + "Version REAL,"
                        + "ColorImagePath TEXT,"
                        + "ToolImagePath TEXT,"
                        + "IsNew INTEGER,"
                        + "SkuGUID TEXT,"
                        + "ExtraData TEXT,"
                        + "ExtStr1 TEXT,"
                        + "ExtStr2 TEXT,"
                        + "ExtStr3 TEXT,"
                        + "ExtInt1 INTEGER,"
                        + "ExtInt2 INTEGER,"
                        + "ExtInt3 INTEGER"
                        + ");");
        db.execSQL(
                "CREATE TABLE PaletteInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "GUID TEXT,"
                        + "ColorSetGUID TEXT,"
                        + "ColorCount TEXT,"
                        + "Name TEXT,"
                        + "Thumbnail TEXT,"
                        + "Source TEXT,"
                        + "Version REAL,"
                        + "PaletteOrder TEXT,"
                        + "isNew INTEGER,"
                        + "SkuGUID TEXT,"
                        + "ExtraData TEXT,"
                        + "Ext1 TEXT,"
                        + "Ext2 TEXT,"
                        + "Ext3 TEXT,"
                        + "Ext4 TEXT,"
                        + "Ext5 TEXT"
                        + ");");
        db.execSQL(
                "CREATE TABLE MaskInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "PatternId TEXT,"
                        + "MaskOrder TEXT,"
                        + "MaskPath TEXT,"

                        + "ExtraData TEXT,"
                        + "Ext_1 TEXT,"
                        + "Ext_2 TEXT"
                        + ");");
        db.execSQL(
                "CREATE TABLE TattooMaskInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "PatternId TEXT,"
                        + "TattooMaskOrder TEXT,"
                        + "TattoMaskPath TEXT,"

                        + "ExtraData TEXT,"
                        + "Ext_1 TEXT,"
                        + "Ext_2 TEXT"
                        + ");");
        db.execSQL(
                "CREATE TABLE ColorInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "Set_GUID TEXT,"
                        + "PatternType TEXT,"
                        + "Color TEXT,"
                        + "Intensity TEXT,"
                        + "Source TEXT,"
                        + "ExtraData TEXT,"
                        + "Ext_1 TEXT,"
                        + "Ext_2 TEXT"
                        + ");");
        db.execSQL(
                "CREATE TABLE LookInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "GUID TEXT,"
                        + "Version REAL,"
                        + "Name TEXT,"
                        + "Description TEXT,"
                        + "ThumbImage TEXT,"
                        + "PreviewImage TEXT,"
                        + "Source TEXT,"
                        + "SupportMode TEXT,"
                        + "IsNew INTEGER,"

                        + "ExtraData TEXT,"
                        + "ExtStr1 TEXT,"
                        + "ExtStr2 TEXT,"
                        + "ExtStr3 TEXT,"
                        + "ExtInt1 INTEGER,"
                        + "ExtInt2 INTEGER,"
                        + "ExtInt3 INTEGER"
                        + ");");
        db.execSQL(
                "CREATE TABLE EffectInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "GUID TEXT,"
                        + "PresetGUID TEXT,"
                        + "PatternGUID TEXT,"
                        + "EffectType TEXT,"
                        + "ColorCount TEXT,"
                        + "ColorSetGUID TEXT,"
                        + "Intensity TEXT,"
                        + "ListOrder TEXT,"

                        + "ExtraData TEXT,"
                        + "Ext_1 TEXT,"
                        + "Ext_2 TEXT"
                        + ");");
        // No _id column and no UNIQUE constraint, so rows are identified only by SQLite's implicit
        // rowid and duplicate GUID entries are kept.
        db.execSQL(
                "CREATE TABLE LookCategoryInfo ("
                        + "GUID TEXT,"
                        + "Type TEXT,"
                        + "Category TEXT,"

                        + "ExtStr1 TEXT,"
                        + "ExtStr2 TEXT,"
                        + "ExtInt1 INTEGER,"
                        + "ExtInt2 INTEGER"
                        + ");");
        // Holds at most one Value per Lang and Name pair, and writing the pair again replaces the
        // earlier row; like LookCategoryInfo, it has no _id column.
        db.execSQL(
                "CREATE TABLE LocalizationInfo ("
                        + "Lang TEXT,"
                        + "Name TEXT,"
                        + "Value TEXT,"

                        + "ExtStr1 TEXT,"
                        + "ExtStr2 TEXT,"
                        + "ExtInt1 INTEGER,"
                        + "ExtInt2 INTEGER, UNIQUE (Lang, Name) ON CONFLICT REPLACE"

                        + ");");
        db.execSQL(
                "CREATE TABLE StyleInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "GUID TEXT,"
                        + "ExtraData TEXT,"
                        + "Ext1 TEXT,"
                        + "Ext2 TEXT,"
                        + "Ext3 TEXT,"
                        + "Ext4 TEXT,"
                        + "Ext5 TEXT"
                        + ");");
        db.execSQL(
                "CREATE TABLE PaletteStyleInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "palette_guid TEXT,"
                        + "style_guid TEXT,"
                        + "inner_ratio TEXT,"
                        + "feather_strength TEXT,"
                        + "intensity TEXT"
                        + ");");

    }

    /**
     * Chooses between copying the bundled database file over the current one and rebuilding the
     * parsed data in place.
     */
    private static void recover() {
        if (recoverType == RecoverType.REPLACE_DB) {
            // re-copy the database from assets
            copyBuiltinDatabase();
        } else if (recoverType == RecoverType.REPARSE_BUILTIN) {
            reparseBuiltin();
        }
    }

    /**
     * Example: a non-empty database with stored version 2.0 and bundled version 2.5 takes the
     * second branch, which clears parsed data, parses built-in and then downloaded templates, and
     * stores 2.5. Equal versions with complete data do nothing. The versions are compared as
     * floats with exact equality.
     */
    private static void reparseBuiltin() {
        float currentVer = FuncamDataStore.getTemplateVersion();
        float lastUsedVer = DatabasePreferences.getContentVersion();
        // On an empty database only built-in templates are parsed; downloaded templates are not
        // reparsed in this branch.
        if (FuncamDataStore.isDatabaseEmpty()) {
            // The version is zeroed before the work and the bundled one is written only after it,
            // so if parsing throws, the stored 0.0 differs from any nonzero bundled version and
            // the next open repeats the rebuild.
            DatabasePreferences.setContentVersion(0.0f);
            FuncamDataStore.clearParsedData();
            FuncamDataStore.parseBuiltinTemplates();
            //update new version
            DatabasePreferences.setContentVersion(currentVer);
        } else if (lastUsedVer != currentVer || FuncamDataStore.hasIncompleteData()) {
            DatabasePreferences.setContentVersion(0.0f);
            FuncamDataStore.clearParsedData();
            FuncamDataStore.parseBuiltinTemplates();
            FuncamDataStore.reparseDownloadedTemplates();
            // One extra built-in pass fills gaps left after reparsing downloads; completeness is
            // not checked again after it.
            if (FuncamDataStore.hasIncompleteData()) {
                FuncamDataStore.parseBuiltinTemplates();
            }
            //update new version
            DatabasePreferences.setContentVersion(currentVer);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("template.TemplateDatabase", "Downgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Deletes the files by path; unlike resetDatabase it leaves the stored content version
        // unchanged, and it does not use the db passed in.
        deleteDatabase();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("template.TemplateDatabase", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.beginTransaction();
        Log.i("template.TemplateDatabase", "updating schema begin transaction");
        try {

            for (int i = 0; i < upgradeSteps.size(); ++i) {
                Pair<Integer, SchemaStep> upgradeStep = upgradeSteps.get(i);
                int newDbVersion = upgradeStep.first;
                // Each step whose target version lies in (oldVersion, newVersion] runs; for
                // example, upgrading from 1 to 3 applies the steps for 2 and 3 but not those for 1
                // or 4.
                if (newDbVersion > oldVersion && newDbVersion <= newVersion) {
                    SchemaStep schemaStep = upgradeStep.second;
                    schemaStep.apply(db);
                }
            }

            db.setTransactionSuccessful();

        } catch (Throwable th) {
            // A failing step is logged and not rethrown; without setTransactionSuccessful,
            // endTransaction rolls back every step of this upgrade.
            Log.logException("template.TemplateDatabase", th);
        } finally {
            Log.i("template.TemplateDatabase", "updating schema end transaction");
            db.endTransaction();
        }
        Log.i("template.TemplateDatabase", "Upgrading done.");
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db;
        try {
            // During onOpen on this thread, the database being opened is returned directly.
            db = threadDb.get();
            if (db == null) {
                db = super.getReadableDatabase();
            }

        } catch (DBException e) {
            // A DBException, raised when recovery fails, triggers one rebuild: the files are
            // deleted, the content version is zeroed and the database is opened again; a second
            // failure is not caught here.
            resetDatabase();
            db = super.getReadableDatabase();
        }
        return db;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db;
        try {
            db = threadDb.get();
            if (db == null) {
                db = super.getWritableDatabase();
            }
        } catch (DBException e) {
            resetDatabase();
            db = super.getWritableDatabase();
        }
        return db;
    }

    /**
     * The first call submits one opening task to AsyncTask's shared thread pool; every later call
     * returns that same future, even after it has completed or failed.
     */
    public synchronized ListenableFuture<SQLiteDatabase> getDatabaseAsync() {
        if (dbFuture == null) {

            dbFuture = ListenableFutureTask.create(new DatabaseOpener(this));

            AsyncTask.THREAD_POOL_EXECUTOR.execute(dbFuture);
        }
        return dbFuture;
    }

    private static void resetDatabase() {
        deleteDatabase();
        // Zeroing the stored version makes the next recovery pass see a mismatch with any nonzero
        // bundled version and rebuild the data.
        DatabasePreferences.setContentVersion(0.0f);
    }

    public static void deleteDatabase() {
        final File data = Environment.getDataDirectory();

        final File dbFile = new File(data, DB_PATH);

        deleteDatabaseFiles(dbFile);
    }

    /**
     * Copies the bundled database from assets over the database file.
     */
    private static void copyBuiltinDatabase() {
        final File data = Environment.getDataDirectory();

        final File dbFile = new File(data, DB_PATH);

        final AssetManager assets = Globals.getInstance().getAssets();
        InputStream is = null;
        try {
            is = assets.open("template_ycf.sqlite.db");
            // FileOutputStream truncates the existing file, so the asset replaces its contents; a
            // missing databases directory surfaces here as an IOException.
            FileOutputStream os = new FileOutputStream(dbFile);
            StreamUtils.copy(is, os);
            os.close();
        } catch (final IOException e) {
            throw ExceptionUtils.toUnchecked(e);
        } finally {
            if (is != null) {
                IO.closeQuietly(is);
            }
        }
    }

    // deletes the database file together with its journal, shm, wal and master journal files
    public static boolean deleteDatabaseFiles(final File file) {
        if (file == null) {
            throw new IllegalArgumentException("file must not be null");
        }
        boolean deleted = false;
        // The non-short-circuit |= runs every delete and yields true if at least one file was
        // removed; false means none of them existed or could be deleted.
        deleted |= file.delete();
        deleted |= new File(file.getPath() + "-journal").delete();
        deleted |= new File(file.getPath() + "-shm").delete();
        deleted |= new File(file.getPath() + "-wal").delete();

        File dir = file.getParentFile();
        if (dir != null) {
            // Files in the same directory that the filter accepts for this "-mj" prefix are
            // deleted as well.
            final String prefix = file.getName() + "-mj";
            final File[] files = dir.listFiles(new MarkerFilenameFilter(prefix));
            // listFiles returns null when the directory can't be listed, and that case is skipped
            // rather than treated as an error.
            if (files != null) {
                for (final File masterJournal : files) {
                    deleted |= masterJournal.delete();
                }
            }
        }
        return deleted;
    }

    /**
     * True only for a non-null cursor with at least one row; as a side effect, the cursor is left
     * on its first row.
     */
    public static boolean hasRows(Cursor c) {
        return c != null && c.moveToFirst();
    }

    /**
     * Creating any subclass instance, even one that is never thrown, posts its run() to the main
     * thread, so the user-facing reaction happens on the UI thread.
     */
    private static abstract class DBException extends RuntimeException implements
            Runnable {
        public DBException() {
            new Handler(Looper.getMainLooper()).post(this);
        }
    }

    private static class DataReconstructException extends DBException {
        @Override
        public void run() {
            Toast.makeText(Globals.getInstance(), "Database data reconstruct failed!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Recovery strategies for recover(): reparse templates into the existing database, or replace
     * the database file with the bundled asset.
     */
    enum RecoverType {
        REPARSE_BUILTIN, REPLACE_DB
    }

    private interface SchemaStep {
        void apply(SQLiteDatabase db);
    }

}
