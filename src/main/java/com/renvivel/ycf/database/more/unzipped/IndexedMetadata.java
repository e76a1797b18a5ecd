/*
 * Adds a fixed integer index to unzipped template metadata; subclasses still implement
 * writeValues.
 */
package com.renvivel.ycf.database.more.unzipped;

import java.io.File;

public abstract class IndexedMetadata extends UnzippedMetadata
{
    protected final int index;

    public IndexedMetadata(File folder, double version, int index)
    {
        super(folder, version);
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }
}
