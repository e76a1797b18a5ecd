package com.renvivel.ycf.database;

import android.content.ContentValues;

import com.renvivel.ycf.DatabaseManager;

/**
 * The image table as the edit tool bars and the share page use it: ids by path, the file behind
 * an image, and writing back a row whose size changed.
 */
public class ImageDao extends ImageDatabase {
    public ImageDao() {
    }

    /** The media id of the file at path, or -1 when the media store does not know it. */
    public long findIdByPath(String path) {
        final Long id = DatabaseManager.getFileStore().getIdByPath(path);
        return id != null ? id : -1L;
    }

    /** The media file id behind an image id, or -1 when the id names no media file. */
    public long getFileId(long imageId) {
        final Long mediaId = getMediaId(imageId);
        return mediaId != null ? mediaId : -1L;
    }

    /** Writes the row's size back to the table. */
    public void update(ImageRecord record) {
        final ContentValues values = new ContentValues();
        values.put(ImageInfo.COL_WIDTH, record.getWidth());
        values.put(ImageInfo.COL_HEIGHT, record.getHeight());
        DatabaseManager.getWritableDatabase().update(ImageInfo.TABLE, values, ImageInfo.COL_ID + "=?",
                new String[]{String.valueOf(record.getId())});
    }
}
