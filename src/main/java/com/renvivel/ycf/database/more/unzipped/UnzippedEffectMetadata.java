/*
 * Describes an unzipped effect template folder by mapping each FileType to a fixed name inside it:
 * a thumbnail, a preset and two PNG files; it writes no database values.
 */
package com.renvivel.ycf.database.more.unzipped;

import android.content.ContentValues;

import java.io.File;
import java.util.HashMap;

public class UnzippedEffectMetadata extends UnzippedMetadata
{
    @Override
    public void writeValues(ContentValues values)
    {
        // No values to write for effects.
    }

    public enum FileType
    {
        THUMBNAIL,
        PDADJ,
        VIBRANCE,
        HSL,
        ;
    }

    /**
     * Filled once in the constructor with every FileType; only path objects are built, and nothing
     * checks that the files exist.
     */
    protected final HashMap<FileType, File> files = new HashMap<>();

    public UnzippedEffectMetadata(String templatePath, double version)
    {
        super(new File(templatePath), version);
        files.put(FileType.THUMBNAIL, new File(getFile(), "thumbnail.jpg"));
        files.put(FileType.PDADJ, new File(getFile(), "preset.pdadj"));
        files.put(FileType.VIBRANCE, new File(getFile(), "Vibrance.png"));
        files.put(FileType.HSL, new File(getFile(), "HSL.png"));
    }
}
