/*
 * Holds one row of the images table and defines the table's name, column names and create
 * statement. toValues turns a row object into ContentValues for writing, and fromCursor builds a
 * DatabaseHelper2 from a read cursor. The stored id is the media-store file id, so one number keys
 * both the table and the media file.
 */
package com.renvivel.ycf.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

/**
 * One row of the app's image table: an image of the photo library, keyed by its media-store file
 * id (the row id and the file id are the same number), with the size and orientation read from
 * the file.
 */
public class ImageInfo {
    static final String TABLE = "images";
    static final String COL_ID = "_id";
    static final String COL_FILE_NAME = "file_name";
    static final String COL_WIDTH = "width";
    static final String COL_HEIGHT = "height";
    static final String COL_ORIENTATION = "orientation";
    static final String COL_THUMB_ORIENTATION = "thumb_orientation";
    static final String COL_DATE_TAKEN = "date_taken";
    static final String COL_LAST_ACCESSED = "last_accessed";
    /**
     * IF NOT EXISTS makes this statement a no-op on a database that already has the table. An
     * INTEGER PRIMARY KEY _id allows at most one row per id, so a CONFLICT_REPLACE insert
     * overwrites that row.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + COL_ID + " INTEGER PRIMARY KEY, "
            + COL_FILE_NAME + " TEXT, "
            + COL_WIDTH + " INTEGER, "
            + COL_HEIGHT + " INTEGER, "
            + COL_ORIENTATION + " INTEGER, "
            + COL_THUMB_ORIENTATION + " INTEGER, "
            + COL_DATE_TAKEN + " INTEGER, "
            + COL_LAST_ACCESSED + " INTEGER)";

    protected long id;
    /**
     * Kept apart from id, but toValues never writes it, so only id reaches the table.
     */
    protected long fileId;
    protected String fileName;
    protected int width;
    protected int height;
    protected UIImageOrientation orientation;
    protected UIImageOrientation thumbOrientation;
    protected long dateTaken;
    protected long lastAccessedTime;

    protected ImageInfo(long id, long fileId, String fileName, int width, int height, UIImageOrientation orientation,
                        UIImageOrientation thumbOrientation, long dateTaken, long lastAccessedTime) {
        this.id = id;
        this.fileId = fileId;
        this.fileName = fileName;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.thumbOrientation = thumbOrientation;
        this.dateTaken = dateTaken;
        this.lastAccessedTime = lastAccessedTime;
    }

    public long getId() {
        return id;
    }

    public long getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Changes only this object; the table changes only when the object is written again through
     * toValues.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public UIImageOrientation getOrientation() {
        return orientation;
    }

    /**
     * A null orientation or thumb orientation is written as ImageRotate0's value, so rows written
     * here never hold NULL in those columns.
     */
    ContentValues toValues() {
        final ContentValues values = new ContentValues();
        values.put(COL_ID, id);
        values.put(COL_FILE_NAME, fileName);
        values.put(COL_WIDTH, width);
        values.put(COL_HEIGHT, height);
        values.put(COL_ORIENTATION, orientation == null ? UIImageOrientation.ImageRotate0.swigValue() : orientation.swigValue());
        values.put(COL_THUMB_ORIENTATION, thumbOrientation == null ? UIImageOrientation.ImageRotate0.swigValue() : thumbOrientation.swigValue());
        values.put(COL_DATE_TAKEN, dateTaken);
        values.put(COL_LAST_ACCESSED, lastAccessedTime);
        return values;
    }

    /**
     * Each column is looked up by name with getColumnIndexOrThrow, so a projection missing any of
     * the eight columns throws IllegalArgumentException instead of returning a partial row. The id
     * read once fills two arguments, the orientation read once fills two more, and the remaining
     * positions take the constants "", -1, -1, "" and 0.
     */
    static DatabaseHelper2 fromCursor(Cursor cursor) {
        final long id = cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID));
        final UIImageOrientation orientation = UIImageOrientation.swigToEnum(cursor.getInt(cursor.getColumnIndexOrThrow(COL_ORIENTATION)));
        return new DatabaseHelper2(id, orientation, "", id, -1,
                cursor.getString(cursor.getColumnIndexOrThrow(COL_FILE_NAME)),
                cursor.getInt(cursor.getColumnIndexOrThrow(COL_HEIGHT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(COL_WIDTH)),
                -1, "",
                cursor.getLong(cursor.getColumnIndexOrThrow(COL_DATE_TAKEN)),
                0,
                UIImageOrientation.swigToEnum(cursor.getInt(cursor.getColumnIndexOrThrow(COL_THUMB_ORIENTATION))),
                orientation,
                cursor.getLong(cursor.getColumnIndexOrThrow(COL_LAST_ACCESSED)));
    }

    @Override
    public String toString() {
        // Prints the size as width x height; for example, width 640 and height 480 give "size:
        // 640x480".
        return "id: " + id + ", fileId: " + fileId + ", name: " + fileName + ", size: " + width + "x" + height + ", orientation: " + orientation;
    }
}
