/*
 * Base for unzipped template descriptions: keeps the template folder and its version, both fixed
 * at construction, and makes subclasses write their values into ContentValues.
 */
package com.renvivel.ycf.database.more.unzipped;

import android.content.ContentValues;

import java.io.File;

public abstract class UnzippedMetadata
{
    protected final File file;
    protected final double version;

    public UnzippedMetadata(File folder, double version)
    {
        this.file = folder;
        this.version = version;
    }

    public abstract void writeValues(ContentValues values);

    public File getFile()
    {
        return file;
    }

    public double getVersion()
    {
        return version;
    }
}
