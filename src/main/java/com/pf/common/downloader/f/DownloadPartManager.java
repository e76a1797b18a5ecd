/*
 * A singleton front end for stored download parts, with every lookup keyed by download URL. The
 * first getInstance call builds a DownloadDatabaseHelper from the application context and passes
 * it to the DownloadPartDao singleton, so the DAO has its helper before any save, load or delete
 * runs through this class.
 */
package com.pf.common.downloader.f;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.pf.common.AppContext;

import java.util.List;

public final class DownloadPartManager {
    private static final Object           lock    = new Object();
    private static       DownloadPartManager instance;

    /**
     * The same DAO singleton as DownloadPartDao.getInstance() returns elsewhere, so setting its
     * helper here affects every user of the DAO.
     */
    private final DownloadPartDao dao = DownloadPartDao.getInstance();

    private volatile SQLiteOpenHelper helper;

    private DownloadPartManager() {
    }

    /**
     * Get the singleton instance.
     *
     * @return The instance.
     */
    public static DownloadPartManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DownloadPartManager();
                // Attaching inside the lock means the helper is created once, before any caller
                // gets the instance.
                instance.attachHelper(AppContext.get());
            }
        }

        return instance;
    }

    private void attachHelper(Context context) {
        // The null check keeps the helper from being replaced if attachHelper runs again.
        if (helper == null) {
            helper = new DownloadDatabaseHelper(context);
            dao.setHelper(helper);
        }
    }

    public void deleteByUrl(String downloadUrl) {
        // The URL is bound to the ? placeholder, so every part row for that URL is deleted.
        dao.delete3("downloadUrl=?", downloadUrl);
    }

    public void save(DownloadPart downloadPart) {
        dao.insert(downloadPart);
    }

    public List<DownloadPart> loadByUrl(String downloadUrl) {
        // Returns every stored part for the URL, or an empty list when there is none or the query
        // fails.
        return dao.query("downloadUrl=?", downloadUrl);
    }
}
