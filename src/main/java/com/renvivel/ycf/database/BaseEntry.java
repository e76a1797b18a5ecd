package com.renvivel.ycf.database;

/**
 * A media entry: its id, the source it comes from, its file path and its size. A copy holds the
 * same values as the entry it is made from.
 */
public class BaseEntry
{
    protected final long id;
    protected final MediaSource mediaSource;
    protected final String path;
    protected final int width;
    protected final int height;

    public BaseEntry(BaseEntry other)
    {
        this(other.id, other.mediaSource, other.path, other.width, other.height);
    }

    public BaseEntry(long id, MediaSource mediaSource, String path, int width, int height)
    {
        this.id = id;
        this.mediaSource = mediaSource;
        this.path = path;
        this.width = width;
        this.height = height;
    }
}
