/*
 * Describes one album entry in the picker. The constructor copies the album's id, name and photo
 * count into final fields. It hands the cover image id and the album's cover file id to the
 * LibraryItem base. toString prints the base's getId() as the cover.
 */
package com.renvivel.ycf.pages.librarypicker.albumpage;

import com.renvivel.ycf.database.Album;
import com.renvivel.ycf.pages.librarypicker.LibraryItem;

/**
 * One album row of the picker: the album, with its cover photo as the item's image.
 */
public class AlbumItem extends LibraryItem
{
    private final long albumId;
    private final String displayName;
    private final int photoCount;

    public AlbumItem(Album album, long coverImageId)
    {
        super(coverImageId, album.getCoverFileId());
        albumId = album.id;
        displayName = album.getName();
        // The count is an int copied once here, so the item keeps the value it had when built even
        // if the album changes later.
        photoCount = album.count;
    }

    public long getAlbumId()
    {
        return albumId;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public int getPhotoCount()
    {
        return photoCount;
    }

    @Override
    public String toString()
    {
        return "AlbumItem[albumId: " + albumId + ", name: " + displayName + ", count: " + photoCount + ", cover: " + getId() + "]";
    }
}
