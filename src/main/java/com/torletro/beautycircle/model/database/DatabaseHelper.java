package com.torletro.beautycircle.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pf.common.AppContext;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the feed library's SQLite database (the tables of {@link Contract}). A new version drops
 * the tables and makes them again: they only hold copies of server data.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    public static final String DATABASE_NAME = "beautycircle.sqlite";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Contract.CACHE.createSql());
        db.execSQL(Contract.CLOUD_ALBUM.createSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Contract.CACHE.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Contract.CLOUD_ALBUM.TABLE_NAME);
        onCreate(db);
    }

    /**
     * Copies the database file to the app's external files folder (developer page), where it can
     * be pulled for inspection. Returns the copy, or null when there is nothing to copy.
     */
    public static File exportDatabase() {
        Context context = AppContext.get();
        File source = context.getDatabasePath(DATABASE_NAME);
        File folder = context.getExternalFilesDir(null);
        if (!source.exists() || folder == null) {
            Log.d(TAG, "exportDatabase: nothing to export");
            return null;
        }
        File target = new File(folder, DATABASE_NAME);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target;
        } catch (IOException e) {
            Log.w(TAG, "exportDatabase", e);
            return null;
        }
    }
}
