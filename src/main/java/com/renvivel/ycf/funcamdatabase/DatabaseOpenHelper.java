/*
 * Manages the app's SQLite template database through SQLiteOpenHelper. onCreate builds the schema
 * in one transaction, onUpgrade applies registered steps whose version falls in the upgrade range,
 * and onDowngrade deletes the database files. Every open runs recovery from onOpen, which compares
 * the stored content version in DatabasePreferences with FuncamDataStore and reparses templates
 * when they differ or data is incomplete. While recovery runs, the opened database sits in a
 * thread-local, so nested get calls on that thread reuse it. A recovery failure is raised as
 * DBException, which the getters answer by deleting the files, zeroing the version and opening
 * once more.
 */
package com.renvivel.ycf.funcamdatabase;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.Toast;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.renvivel.ycf.Globals;
import com.pf.common.io.IO;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.Log;
import com.pf.common.utility.SneakyThrow;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class DatabaseOpenHelper extends SQLiteOpenHelper
{
    private static final String TAG = "funCamDatabase.DatabaseOpenHelper";

    // BEGIN SCHEMA UPGRADE CONFIGURATION
    private final List<Pair<Integer, SchemaUpgrade>> upgradeSteps = new ArrayList<>();

    /**
     * Chooses what recoverDatabase does on each open.
     */
    private enum RecoverType
    {
        // parse builtin template database and insert into app created empty database
        REPARSE_BUILTIN,

        // always replace database with builtin template database
        REPLACE_DB,
    }
    /**
     * With this value every open runs checkTemplateVersion, and the asset-copy branch is not
     * taken.
     */
    private static final DatabaseOpenHelper.RecoverType recoverType = RecoverType.REPARSE_BUILTIN;
    //END SCHEMA CONFIGURATION

    private final ThreadLocal<SQLiteDatabase> threadLocalDatabase = new ThreadLocal<SQLiteDatabase>();

    /**
     * Created once under the object lock; every later call gets the same future, whether it is
     * pending, done or failed.
     */
    private ListenableFutureTask<SQLiteDatabase> writableFuture;

    public synchronized ListenableFuture<SQLiteDatabase> getWritableDatabaseAsync()
    {
        if (writableFuture != null)
            return writableFuture;

        // Calls the overridden getWritableDatabase, so the thread-local reuse and the
        // reset-and-retry handling also apply here.
        writableFuture = ListenableFutureTask.create(new Callable<SQLiteDatabase>()
        {
            @Override
            public SQLiteDatabase call()
            {
                return getWritableDatabase();
            }
        });
        AsyncTask.THREAD_POOL_EXECUTOR.execute(writableFuture);
        return writableFuture;
    }

    /**
     * The file name must match the name used by deleteTemplateDatabase and copyTemplateFromAssets;
     * raising the version number 11100 makes the next open run onUpgrade, and lowering it runs
     * onDowngrade.
     */
    DatabaseOpenHelper(Context context)
    {
        super(
            context,
            "template_ycf_3d.sqlite",
            null,
            11100
        );
    }

    /**
     * Runs inside onCreate's transaction; if any statement throws, the statements after it are
     * skipped and the whole schema is rolled back.
     */
    private static void createTables(SQLiteDatabase database)
    {
        // ON CONFLICT REPLACE means a second insert with the same PatternGUID, PaletteGUID and
        // Source deletes the old row and keeps the new one instead of failing.
        database.execSQL("CREATE TABLE PatternPaletteInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,PatternGUID TEXT,PaletteGUID TEXT,Source TEXT,Type TEXT,ColorCount Integer,ColorIntensities TEXT,Radius TEXT,HiddenIntensity TEXT, UNIQUE (PatternGUID, PaletteGUID, Source) ON CONFLICT REPLACE);");
        database.execSQL("CREATE TABLE PatternInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,PatternType TEXT,Name TEXT,ThumbPath TEXT,Source TEXT,SupportMode TEXT,Version REAL,ColorImagePath TEXT,ToolImagePath TEXT,IsNew INTEGER,SkuGUID TEXT,ExtraData TEXT,ExtStr1 TEXT,ExtStr2 TEXT,ExtStr3 TEXT,ExtInt1 INTEGER,ExtInt2 INTEGER,ExtInt3 INTEGER,TextureSupportedMode TEXT);");
        database.execSQL("CREATE TABLE PaletteInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,ColorSetGUID TEXT,ColorCount TEXT,Name TEXT,Thumbnail TEXT,Source TEXT,Version REAL,PaletteOrder TEXT,isNew INTEGER,SkuGUID TEXT,ExtraData TEXT,Ext1 TEXT,Ext2 TEXT,Ext3 TEXT,Ext4 TEXT,Ext5 TEXT);");
        database.execSQL("CREATE TABLE MaskInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,PatternId TEXT,MaskOrder TEXT,MaskPath TEXT,ExtraData TEXT,Ext_1 TEXT,Ext_2 TEXT,ObbPath TEXT,OccluderPath TEXT);");
        database.execSQL("CREATE TABLE TattooMaskInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,PatternId TEXT,TattooMaskOrder TEXT,TattoMaskPath TEXT,ExtraData TEXT,Ext_1 TEXT,Ext_2 TEXT);");
        database.execSQL("CREATE TABLE ColorInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,Set_GUID TEXT,PatternType TEXT,Color TEXT,Intensity TEXT,Source TEXT,ExtraData TEXT,Ext_1 TEXT,Ext_2 TEXT);");
        database.execSQL("CREATE TABLE LookInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,Version REAL,Name TEXT,Description TEXT,ThumbImage TEXT,PreviewImage TEXT,Source TEXT,SupportMode TEXT,IsNew INTEGER,ExtraData TEXT,ExtStr1 TEXT,ExtStr2 TEXT,ExtStr3 TEXT,ExtInt1 INTEGER,ExtInt2 INTEGER,ExtInt3 INTEGER);");
        database.execSQL("CREATE TABLE EffectInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,PresetGUID TEXT,PatternGUID TEXT,EffectType TEXT,ColorCount TEXT,ColorSetGUID TEXT,Intensity TEXT,ListOrder TEXT,ExtraData TEXT,Ext_1 TEXT,Ext_2 TEXT);");
        database.execSQL("CREATE TABLE LookCategoryInfo (GUID TEXT,Type TEXT,Category TEXT,ExtStr1 TEXT,ExtStr2 TEXT,ExtInt1 INTEGER,ExtInt2 INTEGER);");
        // Same replace rule keyed on Lang and Name, so each language keeps one value per name.
        database.execSQL("CREATE TABLE LocalizationInfo (Lang TEXT,Name TEXT,Value TEXT,ExtStr1 TEXT,ExtStr2 TEXT,ExtInt1 INTEGER,ExtInt2 INTEGER, UNIQUE (Lang, Name) ON CONFLICT REPLACE);");
        database.execSQL("CREATE TABLE StyleInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,ExtraData TEXT,Ext1 TEXT,Ext2 TEXT,Ext3 TEXT,Ext4 TEXT,Ext5 TEXT);");
        database.execSQL("CREATE TABLE PaletteStyleInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,palette_guid TEXT,style_guid TEXT,inner_ratio TEXT,feather_strength TEXT,intensity TEXT);");
        // fun sticker
        database.execSQL("CREATE TABLE FunStickerInfo (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT ''," +
            "guid TEXT NOT NULL DEFAULT ''," +
            "version INTEGER DEFAULT 0," +
            "source TEXT NOT NULL DEFAULT ''," +
            "folder TEXT NOT NULL DEFAULT ''," +
            "deletion_times INTEGER DEFAULT 0," +
            "is_deleted INTEGER DEFAULT 0," +
            "ext_text_1 TEXT NOT NULL DEFAULT ''," +
            "ext_text_2 TEXT NOT NULL DEFAULT ''," +
            "ext_text_3 TEXT NOT NULL DEFAULT ''," +
            "ext_text_4 TEXT NOT NULL DEFAULT ''," +
            "ext_text_5 TEXT NOT NULL DEFAULT ''," +
            "ext_integer_1 INTEGER DEFAULT 0," +
            "ext_integer_2 INTEGER DEFAULT 0," +
            "ext_integer_3 INTEGER DEFAULT 0," +
            "ext_real_1 REAL DEFAULT 0," +
            "ext_real_2 REAL DEFAULT 0," +
            "ext_real_3 REAL DEFAULT 0);");
        // Composite primary key without a conflict clause: inserting an existing guid and category
        // pair fails instead of replacing the row.
        database.execSQL("CREATE TABLE FunStickerCategory (" +
            "guid TEXT NOT NULL DEFAULT ''," +
            "category TEXT NOT NULL DEFAULT ''," +
            "ext_text_1 TEXT NOT NULL DEFAULT ''," +
            "ext_text_2 TEXT NOT NULL DEFAULT ''," +
            "ext_integer_1 INTEGER DEFAULT 0," +
            "ext_integer_2 INTEGER DEFAULT 0," +
            "ext_real_1 REAL DEFAULT 0," +
            "ext_real_2 REAL DEFAULT 0," +
            "PRIMARY KEY (guid, category));");
        // fun sticker download information
        database.execSQL("CREATE TABLE DownloadFailedLogDao (" +
            "_id INTEGER PRIMARY KEY NOT NULL DEFAULT 0," +
            "log TEXT NOT NULL DEFAULT ''," +
            "timestamp INTEGER DEFAULT 0," +
            "ext_text_1 TEXT NOT NULL DEFAULT ''," +
            "ext_text_2 TEXT NOT NULL DEFAULT ''," +
            "ext_text_3 TEXT NOT NULL DEFAULT ''," +
            "ext_integer_1 INTEGER DEFAULT 0," +
            "ext_integer_2 INTEGER DEFAULT 0," +
            "ext_integer_3 INTEGER DEFAULT 0," +
            "ext_real_1 REAL DEFAULT 0," +
            "ext_real_2 REAL DEFAULT 0," +
            "ext_real_3 REAL DEFAULT 0);");

        // try-fun sticker
        database.execSQL("CREATE TABLE TryFunStickerTable (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT ''," +
            "guid TEXT NOT NULL DEFAULT ''," +
            "source TEXT NOT NULL DEFAULT ''," +
            "ext_text_1 TEXT NOT NULL DEFAULT ''," +
            "ext_text_2 TEXT NOT NULL DEFAULT ''," +
            "ext_text_3 TEXT NOT NULL DEFAULT ''," +
            "ext_text_4 TEXT NOT NULL DEFAULT ''," +
            "ext_text_5 TEXT NOT NULL DEFAULT ''," +
            "ext_integer_1 INTEGER DEFAULT 0," +
            "ext_integer_2 INTEGER DEFAULT 0," +
            "ext_integer_3 INTEGER DEFAULT 0," +
            "ext_real_1 REAL DEFAULT 0," +
            "ext_real_2 REAL DEFAULT 0," +
            "ext_real_3 REAL DEFAULT 0);");
    }

    /**
     * Used when opening throws DBException: deletes the files and clears the stored content
     * version, so the database opened next is rebuilt and checked again.
     */
    private static void resetDatabase()
    {
        DatabaseOpenHelper.deleteTemplateDatabase();
        DatabasePreferences.setContentVersion(0.0f);
    }

    /**
     * Deletes the database file, its -journal, -shm and -wal side files and any -mj master-journal
     * files beside it, returning true if at least one deletion succeeded. Because of |=, every
     * delete is still attempted after one succeeds, and a null argument throws.
     */
    private static boolean deleteDatabaseFiles(final File databaseCandidate)
    {
        if (databaseCandidate == null)
            throw new IllegalArgumentException("file must not be null");

        boolean deleted = false;

        deleted |= databaseCandidate.delete();
        deleted |= new File(databaseCandidate.getPath() + "-journal").delete();
        deleted |= new File(databaseCandidate.getPath() + "-shm").delete();
        deleted |= new File(databaseCandidate.getPath() + "-wal").delete();

        File dbDir = databaseCandidate.getParentFile();
        // getParentFile is null for a bare file name with no directory part.
        if (dbDir != null)
        {
            final String prefix = databaseCandidate.getName() + "-mj";
            File[] files = dbDir.listFiles(new FileFilter()
            {
                @Override
                public boolean accept(File candidate)
                {
                    return candidate.getName().startsWith(prefix);
                }
            });

            // listFiles returns null when the directory is missing or cannot be read.
            if (files != null)
            {
                for (File masterJournalFile : files)
                {
                    deleted |= masterJournalFile.delete();
                }
            }
        }

        return deleted;
    }

    private static void deleteTemplateDatabase()
    {
        File template = Globals.getInstance().getDatabasePath("template_ycf_3d.sqlite");

        deleteDatabaseFiles(template);
    }

    /**
     * Overwrites the database file with the bundled asset copy; an IOException is rethrown
     * unchecked.
     */
    private static void copyTemplateFromAssets()
    {
        File dbDest = Globals.getInstance().getDatabasePath("template_ycf_3d.sqlite");

        AssetManager assetManager = Globals.getInstance().getAssets();
        InputStream template = null;

        try
        {
            template = assetManager.open("template_ycf_3d.sqlite.db");

            FileOutputStream dbFileOutputStream = new FileOutputStream(dbDest);

            FileUtils2.copyStream(template, dbFileOutputStream);
            dbFileOutputStream.close();
        }
        catch(IOException e)
        {
            // propagates the checked exception unchanged
            SneakyThrow.sneakyThrow(e);
        }
        finally
        {
            // The asset stream is closed here whether or not the copy succeeded.
            if(template != null)
                IO.closeQuietly(template);
        }
    }

    /**
     * Content version is set to 0 before reparsing and to the current template version only at the
     * end, so if parsing throws midway the stored value stays 0 and differs from any nonzero
     * template version on the next open. Example: stored 1.0, template 1.2, data present gives the
     * second branch.
     */
    private static void checkTemplateVersion()
    {
        float currentVersion = FuncamDataStore.getTemplateVersion();
        float dbVersion = DatabasePreferences.getContentVersion();

        // Empty database: only builtin templates are parsed, because there is no downloaded data
        // to reparse.
        if(FuncamDataStore.isDatabaseEmpty())
        {
            DatabasePreferences.setContentVersion(0.0f);
            FuncamDataStore.clearParsedData();
            FuncamDataStore.parseBuiltinTemplates();
            DatabasePreferences.setContentVersion(currentVersion);
        }
        else if(dbVersion != currentVersion || FuncamDataStore.hasIncompleteData())
        {
            // Version mismatch or incomplete data: parsed data is cleared, then builtin and
            // downloaded templates are parsed in that order.
            DatabasePreferences.setContentVersion(0.0f);
            FuncamDataStore.clearParsedData();
            FuncamDataStore.parseBuiltinTemplates();
            FuncamDataStore.reparseDownloadedTemplates();

            // If data is still incomplete, builtin templates are parsed a second time; the current
            // version is stored afterward either way.
            if(FuncamDataStore.hasIncompleteData())
            {
                FuncamDataStore.parseBuiltinTemplates();
            }

            DatabasePreferences.setContentVersion(currentVersion);
        }
    }

    /**
     * Moves the cursor to its first row as a side effect and does not close it; returns false for
     * null or empty cursors.
     */
    public static boolean hasRows(Cursor cursor)
    {
		if (cursor == null)
			return false;
        if (!cursor.moveToFirst())
            return false;
        return true;
    }

    /**
     * Called only from onOpen, with the opening database already in the thread-local; the default
     * branch does nothing.
     */
    private static void recoverDatabase()
    {
        switch(DatabaseOpenHelper.recoverType)
        {
            case REPLACE_DB:
                copyTemplateFromAssets();
                break;
            case REPARSE_BUILTIN:
                DatabaseOpenHelper.checkTemplateVersion();
                break;
            default:
                break;
        }
    }

    /**
     * During onOpen on this thread the thread-local holds the database being opened, so nested
     * calls from recovery get it back instead of reentering SQLiteOpenHelper, which throws
     * IllegalStateException on recursive opens. Other threads find null and use super.
     */
    @Override
    public SQLiteDatabase getReadableDatabase()
    {
        try
        {
            SQLiteDatabase fromThreadLocal = this.threadLocalDatabase.get();

            return (fromThreadLocal == null) ? super.getReadableDatabase() : fromThreadLocal;
        }
        catch(DBException e)
        {
            // Reset then retry exactly once; if the retry throws another DBException, it
            // propagates to the caller.
            DatabaseOpenHelper.resetDatabase();
            return super.getReadableDatabase();
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase()
    {
        try
        {
            SQLiteDatabase fromThreadLocal = this.threadLocalDatabase.get();

            return (fromThreadLocal == null) ? super.getWritableDatabase() : fromThreadLocal;
        }
        catch(DBException e)
        {
            // Same single reset-and-retry as in getReadableDatabase.
            DatabaseOpenHelper.resetDatabase();
            return super.getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Runs only when this database file is being created fresh.
        deleteDatabaseFiles(Globals.getInstance().getDatabasePath("template_ycf.sqlite")); // remove the old ycf db

        // If createTables throws, the exception is logged and the transaction is never marked
        // successful, so endTransaction rolls back every table.
        db.beginTransaction();

        try
        {
            Log.d(TAG, "creating schema");
            createTables(db);

            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            Log.i(TAG, "Exception: " + e.getMessage());
        }
        finally
        {
            Log.d(TAG, "end transaction");
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.v(TAG, "Downgrading database from version " +oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Downgrade never migrates: the files are simply deleted.
        deleteTemplateDatabase();
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.v(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        // A step runs when its version v satisfies oldVersion < v <= newVersion; upgrading 11000
        // to 11100 would run steps tagged 11050 and 11100 but not 11000. Steps run in list order,
        // and any throwable is logged and rolls all of them back while onUpgrade still returns
        // normally.
        db.beginTransaction();
        Log.d(TAG, "updating schema begin transaction");
        try
        {
            for (int i = 0; i < this.upgradeSteps.size(); ++i)
            {
                Pair<Integer, SchemaUpgrade> upgradeStep = this.upgradeSteps.get(i);

                int dbVersion = upgradeStep.first;

                if(dbVersion > oldVersion && dbVersion <= newVersion)
                    upgradeStep.second.apply(db);
            }

            db.setTransactionSuccessful();
        }
        catch(Throwable t)
        {
            Log.logException(TAG, t);
        }
        finally
        {
            Log.d(TAG, "updating schema end transaction");
            db.endTransaction();
        }

        Log.d(TAG, "Upgrading done.");
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        Log.d(TAG, "Open database");
        // The parent onOpen runs first, before the thread-local is set.
        super.onOpen(db);

        // Set before recovery so nested getReadableDatabase/getWritableDatabase calls on this
        // thread reuse this db. Removed after recovery, whether or not it succeeds.
        this.threadLocalDatabase.set(db);

        try
        {
            DatabaseOpenHelper.recoverDatabase();
        }
        catch(Throwable e)
        {
            Log.logException(TAG, e);
            threadLocalDatabase.remove();
            // Any recovery failure becomes DataReconstructException; building it posts a toast,
            // and the getter overrides catch it to reset and retry.
            throw new DataReconstructException();
        }

        threadLocalDatabase.remove();
    }

    /**
     * One migration action, applied inside onUpgrade's transaction.
     */
    private interface SchemaUpgrade
    {
        void apply(SQLiteDatabase db);
    }

    /**
     * The constructor posts the exception to the main looper, so run executes on the UI thread
     * once per instance created, even if the instance is never thrown.
     */
    private static abstract class DBException extends RuntimeException implements Runnable
    {
        DBException()
        {
            new Handler(Looper.getMainLooper()).post(this);
        }
    }

    private static class DataReconstructException extends DBException
    {
        @Override
        public void run()
        {
            // Runs on the main thread through the post in DBException's constructor.
            Toast.makeText(Globals.getInstance(), "Database data reconstruct failed!", Toast.LENGTH_LONG).show();
        }
    }
}
