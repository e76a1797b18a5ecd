package com.renvivel.ycf.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.pf.common.utility.Log;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's index of library images: one row per media-store image that the app has read (see
 * {@link ImageInfo}; row id == media file id). Rows are read from the file on first use and kept
 * in the app database (DatabaseHelper) so the size and orientation need not be decoded again.
 */
public class ImageDatabase {
    private static final String TAG = "ImageDatabase";

    private SQLiteDatabase readable() {
        return DatabaseManager.getReadableDatabase();
    }

    private SQLiteDatabase writable() {
        return DatabaseManager.getWritableDatabase();
    }

    /** The stored row of an image, or null when the image has not been read into the table. */
    public DatabaseHelper2 queryById(long imageId) {
        final Cursor cursor = readable().query(ImageInfo.TABLE, null, ImageInfo.COL_ID + "=?",
                new String[]{String.valueOf(imageId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? ImageInfo.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The row of a media file, read from the file and stored when it is not in the table yet.
     * Null when the file is missing or is no usable image (see Utility).
     */
    public ImageInfo findFileItem(long fileId) {
        final DatabaseHelper2 row = queryById(fileId);
        if (row != null && row.hasMetadata()) {
            return row;
        }
        return Utility.refreshFileInfo(new DatabaseHelper2(fileId));
    }

    /**
     * Returns the row while its file is still in the media store; otherwise the row is dropped and
     * null returned.
     */
    public ImageInfo checkFileItem(ImageInfo fileItem) {
        if (DatabaseManager.getFileStore().getFileInfo(fileItem.getFileId()) != null) {
            return fileItem;
        }
        Log.i(TAG, "[checkFileItem] file is gone: " + fileItem);
        writable().delete(ImageInfo.TABLE, ImageInfo.COL_ID + "=?", new String[]{String.valueOf(fileItem.getId())});
        return null;
    }

    /** Stores the row under the given id (replacing what was there) and returns it as stored. */
    public ImageInfo updateFileItem(long id, DatabaseHelper2 row) {
        final ContentValues values = row.toValues();
        values.put(ImageInfo.COL_ID, id);
        writable().insertWithOnConflict(ImageInfo.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return queryById(id);
    }

    /**
     * Adds an image. A row that only knows its file is read from the file first; when that fails
     * the bare row is stored, so the id is still known. Returns the row as stored.
     */
    public DatabaseHelper2 insert(DatabaseHelper2 row) {
        if (!row.hasMetadata() && Utility.refreshFileInfo(row) != null) {
            return queryById(row.getId());
        }
        writable().insertWithOnConflict(ImageInfo.TABLE, null, row.toValues(), SQLiteDatabase.CONFLICT_REPLACE);
        return queryById(row.getId());
    }

    /** The image id of a media file, or -1 when the file is not in the table. */
    public long findImageId(long fileId) {
        return queryById(fileId) != null ? fileId : -1L;
    }

    /** The image id of a media file, reading the file into the table if needed; -1 if unusable. */
    public long getImageId(long mediaId) {
        final ImageInfo item = findFileItem(mediaId);
        return item != null ? item.getId() : -1L;
    }

    /** Reads the image's file again (after it was written or scanned) and stores the new row. */
    public void updateImage(long imageId) {
        Utility.refreshFileInfo(new DatabaseHelper2(imageId));
    }

    /** The image id of a media file, as getImageId gives it (EditViewActivity opens a shared-in photo by it). */
    public long getAlbumId(long mediaId) {
        return getImageId(mediaId);
    }

    /** The media-store bucket of the image's file, or -1 when unknown. */
    public long getBucketId(long imageId) {
        final Long albumId = DatabaseManager.getFileStore().getAlbumId(imageId);
        return albumId != null ? albumId : -1L;
    }

    /** The path of a media file, or "" when the media store does not know it. */
    public String getFilePath(long fileId) {
        final MediaFileInfo info = DatabaseManager.getFileStore().getFileInfo(fileId);
        if (info != null && info.getPath() != null) {
            return info.getPath();
        }
        return DatabaseManager.getFileStore().getFilePathByFileId(fileId);
    }

    /** The media-store id of an image, or null for ids that name no media file. */
    public Long getMediaId(long imageId) {
        return MediaColumns.IdChecks.isValidId(imageId) ? Long.valueOf(imageId) : null;
    }

    public MediaFileInfo getMediaFileInfo(long imageId) {
        final Long mediaId = getMediaId(imageId);
        return mediaId == null ? null : DatabaseManager.getFileStore().getFileInfo(mediaId);
    }

    public PhotoRecord getPhotoRecord(long imageId) {
        final DatabaseHelper2 row = queryById(imageId);
        if (row == null) {
            return null;
        }
        final long albumId = getBucketId(imageId);
        final Album album = albumId != -1L ? DatabaseManager.getProjectStore().getAlbum(albumId) : null;
        return new PhotoRecord(row, albumId, album != null ? album.getName() : "");
    }

    /** Marks the image as the one last picked (kept as the row's last-accessed time). */
    public void onImageSelected(long imageId) {
        final ContentValues values = new ContentValues();
        values.put(ImageInfo.COL_LAST_ACCESSED, System.currentTimeMillis());
        writable().update(ImageInfo.TABLE, values, ImageInfo.COL_ID + "=?", new String[]{String.valueOf(imageId)});
    }

    /**
     * Every media-store image id, newest first, with the value of the given column of its row.
     */
    public Map<Long, String> queryIdMap(String column) {
        final Map<Long, String> map = new LinkedHashMap<>();
        final Cursor cursor = Globals.getInstance().getContentResolver().query(DatabaseManager.EXTERNAL_IMAGE_URI,
                new String[]{MediaStore.Images.Media._ID, column}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return map;
        }
        try {
            final int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            final int valueIndex = cursor.getColumnIndexOrThrow(column);
            while (cursor.moveToNext()) {
                map.put(cursor.getLong(idIndex), cursor.getString(valueIndex));
            }
        } finally {
            cursor.close();
        }
        return map;
    }

    /** The image ids of an album, in the library's order. */
    public long[] queryImageIds(long albumId) {
        return DatabaseManager.getProjectStore().getOrderedFileIds(albumId);
    }

    /** Newest first: media ids grow as files are added, and a row's date taken is its id. */
    public long[] sortFileIds(long[] fileIds) {
        final long[] sorted = Arrays.copyOf(fileIds, fileIds.length);
        Arrays.sort(sorted);
        for (int i = 0, j = sorted.length - 1; i < j; i++, j--) {
            final long t = sorted[i];
            sorted[i] = sorted[j];
            sorted[j] = t;
        }
        return sorted;
    }
}
