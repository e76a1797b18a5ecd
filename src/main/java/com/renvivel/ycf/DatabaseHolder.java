package com.renvivel.ycf;

import android.net.Uri;

import com.renvivel.ycf.database.ImageDao;
import com.renvivel.ycf.database.ImageDatabase;

/**
 * Process-wide access to the photo library data used by the library pages: the image DAO of the
 * app database and the media-store image index. Getters are static synchronized, so each store is
 * built once, on first use.
 */
public final class DatabaseHolder {
    /**
     * The media-store images, observed by the library pages to notice added or removed photos.
     */
    public static final Uri contentUri = DatabaseManager.EXTERNAL_IMAGE_URI;

    private static ImageDao imageDao;

    private DatabaseHolder() {
    }

    public static synchronized ImageDao getImageDao() {
        if (imageDao == null) {
            imageDao = new ImageDao();
        }
        return imageDao;
    }

    /**
     * The same index DatabaseManager hands out as its media store.
     */
    public static ImageDatabase getImageDatabase() {
        return DatabaseManager.getMediaStore();
    }
}
