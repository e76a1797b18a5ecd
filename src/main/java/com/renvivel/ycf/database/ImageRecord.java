package com.renvivel.ycf.database;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

/**
 * An image row as the thumbnail loaders and editors read it: the media id its thumbnail is asked
 * for by, its size and orientation.
 */
public class ImageRecord extends ImageInfo {
    protected ImageRecord(long id, long fileId, String fileName, int width, int height, UIImageOrientation orientation,
                          UIImageOrientation thumbOrientation, long dateTaken, long lastAccessedTime) {
        super(id, fileId, fileName, width, height, orientation, thumbOrientation, dateTaken, lastAccessedTime);
    }

    /** The media-store id of the image file. */
    public long getMediaId() {
        return fileId;
    }
}
