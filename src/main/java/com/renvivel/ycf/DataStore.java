package com.renvivel.ycf;

import com.renvivel.ycf.database.ImageDao;
import com.renvivel.ycf.database.MediaStoreQuery;

/**
 * The stores the edit tool bars look images and files up in: the image DAO (edited image id to
 * media file id) and the media-store file query.
 */
public final class DataStore {
    private DataStore() {
    }

    public static ImageDao getImageDao() {
        return DatabaseHolder.getImageDao();
    }

    public static MediaStoreQuery getFileDao() {
        return DatabaseManager.getFileStore();
    }
}
