/*
 * Describes an unzipped bubble-text template folder, mapping the folder itself and its
 * template.xml to FileType keys that findFile looks up; it writes no database values.
 */
package com.renvivel.ycf.database.more.unzipped;

import android.content.ContentValues;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

public final class UnzippedBubbleMetadata extends UnzippedMetadata
{
    @Override
    public void writeValues(ContentValues values)
    {
        // No values to write for bubble text.
    }

    /**
     * Both FileType entries are filled in the constructor, so findFile returns a File for either
     * key.
     */
    private final Map<FileType, File> files = new EnumMap<>(FileType.class);

    public UnzippedBubbleMetadata(String templatePath, double version)
    {
        super(new File(templatePath), version);
        files.put(FileType.FOLDER, new File(templatePath));
        // getFile() is the templatePath folder passed to super, so the XML sits directly inside
        // FOLDER.
        files.put(FileType.XML, new File(getFile(), "template.xml"));
    }

    public File findFile(FileType t)
    {
        return files.get(t);
    }

    public enum FileType
    {
        XML,
        FOLDER,
        ;
    }
}
