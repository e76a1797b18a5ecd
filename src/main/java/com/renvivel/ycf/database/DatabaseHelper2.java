package com.renvivel.ycf.database;

import android.graphics.Point;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

/**
 * An image row with everything the library reads of a file (built by Utility from the media store
 * and the file's metadata), or only the file id of an image not read yet.
 */
public class DatabaseHelper2 extends ImageRecord {
    private final String filePath;
    private final long groupId;
    private final int selectOrder;
    private final String thumbPath;
    private final int thumbSize;

    /** A row that knows only its file; the rest is read when it is inserted. */
    public DatabaseHelper2(long fileId) {
        this(fileId, UIImageOrientation.ImageRotate0, "", fileId, -1, "", 0, 0, -1, "", fileId, 0,
                UIImageOrientation.ImageRotate0, UIImageOrientation.ImageRotate0, -1L);
    }

    public DatabaseHelper2(long id, UIImageOrientation orientation, String filePath, long fileId, long groupId,
                           String fileName, int height, int width, int selectOrder, String thumbPath, long dateTaken,
                           int thumbSize, UIImageOrientation thumbOrientation, UIImageOrientation fileOrientation,
                           long lastAccessedTime) {
        super(id, fileId, fileName, width, height, fileOrientation != null ? fileOrientation : orientation,
                thumbOrientation, dateTaken, lastAccessedTime);
        this.filePath = filePath;
        this.groupId = groupId;
        this.selectOrder = selectOrder;
        this.thumbPath = thumbPath;
        this.thumbSize = thumbSize;
    }

    public long getImageId() {
        return id;
    }

    public Point getSize() {
        return new Point(width, height);
    }

    /** True when the file's size has been read (a row built from the file id alone has none). */
    boolean hasMetadata() {
        return width > 0 && height > 0;
    }
}
