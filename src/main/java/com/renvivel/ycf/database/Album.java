package com.renvivel.ycf.database;

/**
 * One album of the photo library: a media-store bucket, or a virtual album the app lists itself
 * (all photos). count is raised while AlbumDao walks the bucket's images.
 */
public class Album {
    public final long id;
    private final String name;
    public int count;
    private final long headerItemId;
    private final long coverItemId;
    private final long dateAdded;
    private final boolean virtual;

    public Album(long id, String name, int count, long headerItemId, long coverItemId, long dateAdded, boolean virtual) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.headerItemId = headerItemId;
        this.coverItemId = coverItemId;
        this.dateAdded = dateAdded;
        this.virtual = virtual;
    }

    public String getName() {
        return name;
    }

    /**
     * The media file shown as the album cover: the chosen cover, or else the album's newest image
     * (its header item); -1 when the album is empty.
     */
    public long getCoverFileId() {
        return coverItemId != -1L ? coverItemId : headerItemId;
    }

    @Override
    public String toString() {
        return "Album{id=" + id + ", name=" + name + ", count=" + count + ", dateAdded=" + dateAdded + ", virtual=" + virtual + "}";
    }
}
