/*
 * Lazily builds one instance each of five store classes for the database opened by DatabaseHelper,
 * plus that helper and cached readable and writable handles. Each getter is static synchronized,
 * so concurrent first calls still create only one object. It also caches the develop path from
 * DevelopSetting and holds shared constants for image queries. The static initializer runs when
 * the class is first loaded and reads the external cache dir from Globals, so Globals must be
 * usable before any member here is touched.
 */
package com.renvivel.ycf;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;

import java.util.Locale;

public class DatabaseManager {
    private static com.renvivel.ycf.database.DatabaseHelper databaseHelper;

    private static com.renvivel.ycf.database.AlbumDao projectStore;
    private static com.renvivel.ycf.database.MediaStoreQuery fileStore;
    private static com.renvivel.ycf.database.LayoutStore layoutStore;
    private static com.renvivel.ycf.database.ImageDatabase mediaStore;
    private static com.renvivel.ycf.database.TemplateStore templateStore;
    /**
     * Taken from DevelopSetting on the first call and then kept, so later changes there are not
     * seen; a null result is fetched again next time.
     */
    private static String developPath;

    private static SQLiteDatabase readableDatabase;
    private static SQLiteDatabase writableDatabase;

    public static synchronized com.renvivel.ycf.database.AlbumDao getProjectStore() {
        if (null == projectStore) {
            projectStore = new com.renvivel.ycf.database.AlbumDao();
        }
        return projectStore;
    }

    public static synchronized com.renvivel.ycf.database.TemplateStore getTemplateStore() {
        if (null == templateStore) {
            templateStore = new com.renvivel.ycf.database.TemplateStore();
        }
        return templateStore;
    }

    /**
     * Built with the Globals instance and private, so callers reach it only through the two
     * database getters.
     */
    private static synchronized com.renvivel.ycf.database.DatabaseHelper getDatabaseHelper() {
        if (null == databaseHelper) {
            Globals globals = Globals.getInstance();
            databaseHelper = new com.renvivel.ycf.database.DatabaseHelper(globals);
        }
        return databaseHelper;
    }

    public static synchronized String getDevelopPath() {
        if (null == developPath) {
            developPath = DevelopSetting.getInstance().getDevelopPath();
        }
        return developPath;
    }

    public static synchronized com.renvivel.ycf.database.LayoutStore getLayoutStore() {
        if (null == layoutStore) {
            layoutStore = new com.renvivel.ycf.database.LayoutStore();
        }
        return layoutStore;
    }

    public static synchronized com.renvivel.ycf.database.MediaStoreQuery getFileStore() {
        if (null == fileStore) {
            fileStore = new com.renvivel.ycf.database.MediaStoreQuery();
        }
        return fileStore;
    }

    public static synchronized com.renvivel.ycf.database.ImageDatabase getMediaStore() {
        if (null == mediaStore) {
            mediaStore = new com.renvivel.ycf.database.ImageDatabase();
        }
        return mediaStore;
    }

    /**
     * The helper is asked once; every later call returns the same cached handle.
     */
    public static synchronized SQLiteDatabase getReadableDatabase() {
        if (null == readableDatabase) {
            readableDatabase = getDatabaseHelper().getReadableDatabase();
        }
        return readableDatabase;
    }

    public static synchronized SQLiteDatabase getWritableDatabase() {
        if (null == writableDatabase) {
            writableDatabase = getDatabaseHelper().getWritableDatabase();
        }
        return writableDatabase;
    }

    public static final Uri EXTERNAL_IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * The string "1", built once.
     */
    public static final String ONE_STRING = String.valueOf(1);
    public static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png"};
    /**
     * Public and not final, so other code can reassign it after class load.
     */
    public static String cacheDirPath;
    static {
        // getExternalCacheDir can return null, for example when external storage is unavailable,
        // so each step is checked; in that case cacheDirPath is "". The Locale check does not
        // change the path chosen.
        if ((null != Globals.getInstance().getExternalCacheDir()) &&
                (null != Globals.getInstance().getExternalCacheDir().getPath()) &&
                (null != Locale.getDefault())) {
            cacheDirPath = Globals.getInstance().getExternalCacheDir().getPath();
        } else {
            cacheDirPath = "";
        }
    }
}
