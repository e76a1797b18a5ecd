/*
 * Describes an unzipped image-chef template folder whose single mapped file is catalog.plist
 * inside it; it writes no database values.
 */
package com.renvivel.ycf.database.more.unzipped;

import android.content.ContentValues;

import java.io.File;
import java.util.HashMap;

public class UnzippedImageChefMetadata extends UnzippedMetadata
{
    @Override
    public void writeValues(ContentValues values)
    {
        // No values to write.
    }

    public enum FileType
    {
        PLIST,
        ;
    }

    /**
     * Holds exactly the PLIST entry put by the constructor.
     */
    protected final HashMap<FileType, File> files = new HashMap<>();

    public UnzippedImageChefMetadata(String templatePath, double version)
    {
        super(new File(templatePath), version);
        files.put(FileType.PLIST, new File(getFile(), "catalog.plist"));
    }
}
