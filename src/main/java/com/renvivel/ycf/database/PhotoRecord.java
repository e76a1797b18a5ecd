package com.renvivel.ycf.database;

/**
 * A library photo with the album (media-store bucket) it belongs to.
 */
public class PhotoRecord {
    private final DatabaseHelper2 image;
    private final long albumId;
    private final String albumName;

    public PhotoRecord(DatabaseHelper2 image, long albumId, String albumName) {
        this.image = image;
        this.albumId = albumId;
        this.albumName = albumName;
    }

    public String getAlbumName() {
        return albumName;
    }
}
