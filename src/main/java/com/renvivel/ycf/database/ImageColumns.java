package com.renvivel.ycf.database;

import android.provider.MediaStore;

/**
 * Names of the media-store image columns that group images into albums (buckets).
 */
public final class ImageColumns {
    private ImageColumns() {
    }

    public static String getBucketIdColumn() {
        return MediaStore.Images.ImageColumns.BUCKET_ID;
    }

    /** When the image was added to the media store. */
    public static String getDateColumn() {
        return MediaStore.Images.ImageColumns.DATE_ADDED;
    }

    public static String getBucketNameColumn() {
        return MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
    }
}
