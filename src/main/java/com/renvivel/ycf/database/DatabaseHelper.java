package com.renvivel.ycf.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvivel.ycf.DatabaseManager;

/**
 * The app's own database (images of the photo library and what they were last read as). Opened
 * once through DatabaseManager, which caches its readable and writable handles.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ycf.sqlite";
    private static final int DATABASE_VERSION = 1;

    /** The longest side a bitmap may have when the app decodes or draws a whole image. */
    private static final int MAX_BITMAP_SIZE_LARGE = 4096;
    private static final int MAX_BITMAP_SIZE_SMALL = 2048;
    private static final long LARGE_HEAP_BYTES = 256L * 1024 * 1024;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ImageInfo.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(ImageInfo.CREATE_TABLE);
    }

    /**
     * 4096 px on devices whose heap allows 256 MB or more, 2048 px below that: a 4096 x 4096
     * ARGB bitmap alone takes 64 MB.
     */
    public static int getMaxBitmapSize() {
        return Runtime.getRuntime().maxMemory() >= LARGE_HEAP_BYTES ? MAX_BITMAP_SIZE_LARGE : MAX_BITMAP_SIZE_SMALL;
    }

    /**
     * Tells whether an image id has a row with a known size in the image table, i.e. whether the
     * editors can open it by id.
     */
    public static final class ImageRecordChecker {
        private ImageRecordChecker() {
        }

        public static boolean exists(long imageId) {
            if (imageId < 0) {
                return false;
            }
            final Cursor cursor = DatabaseManager.getReadableDatabase().query(ImageInfo.TABLE,
                    new String[]{ImageInfo.COL_ID}, ImageInfo.COL_ID + "=? AND " + ImageInfo.COL_WIDTH + ">0 AND " + ImageInfo.COL_HEIGHT + ">0",
                    new String[]{String.valueOf(imageId)}, null, null, null);
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }

        /** Like exists, but first reads the file into the table when it is not there yet. */
        public static boolean check(long imageId) {
            return exists(imageId) || (imageId >= 0 && DatabaseManager.getMediaStore().findFileItem(imageId) != null);
        }
    }
}
