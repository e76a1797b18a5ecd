package com.renvivel.ycf.pages.librarypicker;

/**
 * One photo of the picker (grid cell, picked strip or album cover): its image id, the media file
 * it comes from, and the load state of its thumbnail.
 */
public class LibraryItem
{
    private final long id;
    private final long fileId;
    private volatile ItemState state = ItemState.Init;

    public LibraryItem(long id, long fileId)
    {
        this.id = id;
        this.fileId = fileId;
    }

    /**
     * Image ids are row ids, so -1 (and any negative value) means "no image".
     */
    public static boolean isValidId(long id)
    {
        return id >= 0;
    }

    public long getId()
    {
        return id;
    }

    public long getFileId()
    {
        return fileId;
    }

    public ItemState getState()
    {
        return state;
    }

    public void setState(ItemState state)
    {
        this.state = state;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[id: " + id + ", fileId: " + fileId + ", state: " + state + "]";
    }
}
