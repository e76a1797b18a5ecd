package com.renvivel.ycf.database;

import java.io.File;

/**
 * A media-store file as MediaStoreQuery reads it: its id, path and modified date (seconds).
 */
public class MediaFileInfo {
    private final long id;
    private final String path;
    private final long dateModified;

    public MediaFileInfo(long id, String path, long dateModified) {
        this.id = id;
        this.path = path;
        this.dateModified = dateModified;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /** The file name part of the path, or "" when there is no path. */
    public String getName() {
        return path == null ? "" : new File(path).getName();
    }

    public long getDateModified() {
        return dateModified;
    }
}
