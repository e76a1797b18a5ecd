/*
 * Marks a BaseEntry as cached; it adds no state and hands every constructor argument to BaseEntry.
 */
package com.renvivel.ycf.database;

public class CachedEntry extends BaseEntry
{
    public CachedEntry(BaseEntry other)
    {
        super(other);
    }

    public CachedEntry(long id, MediaSource mediaSource, String path, int width, int height)
    {
        super(id, mediaSource, path, width, height);
    }
}
