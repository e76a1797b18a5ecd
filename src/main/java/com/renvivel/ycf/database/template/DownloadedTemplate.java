/*
 * Holds one stored template: its tid, stamp, guid, template, collage and layout types, and the
 * metadata of its unpacked files, all fixed at construction. toContentValues turns it into the
 * column values that ArchiveFileStore inserts into TemplateFileInfo, and the store's finders read
 * those same column names back.
 */
package com.renvivel.ycf.database.template;

import android.content.ContentValues;

import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageLayoutType;
import com.renvivel.ycf.database.more.types.CollageType;
import com.renvivel.ycf.database.more.unzipped.UnzippedMetadata;

public class DownloadedTemplate
{
    private final long tid;
    private final long stamp;
    private final UnzippedMetadata unzippedMetadata;
    private final TemplateType templateType;
    private final CollageType collageType;
    private final CollageLayoutType collageLayoutType;
    private final String guid;

    public DownloadedTemplate(long tid, long stamp, UnzippedMetadata unzippedMetadata, TemplateType templateType, CollageType collageType, CollageLayoutType collageLayoutType, String guid)
    {
        this.tid = tid;
        this.stamp = stamp;
        this.unzippedMetadata = unzippedMetadata;
        this.templateType = templateType;
        this.collageType = collageType;
        this.collageLayoutType = collageLayoutType;
        this.guid = guid;
    }

    public CategoryType getCategoryType()
    {
        return this.templateType.getCategoryType();
    }

    public CollageLayoutType getCollageLayoutType()
    {
        return collageLayoutType;
    }

    public CollageType getCollageType()
    {
        return collageType;
    }

    /**
     * The folder path is not kept as a field; it is derived from the metadata's file on each call.
     */
    @Deprecated
    public String getFolderPath()
    {
        return unzippedMetadata.getFile().getAbsolutePath();
    }

    public String getGuid()
    {
        return guid;
    }

    public long getStamp()
    {
        return stamp;
    }

    public TemplateType getTemplateType()
    {
        return templateType;
    }

    public long getTid()
    {
        return tid;
    }

    @SuppressWarnings("unused")
    public UnzippedMetadata getUnzippedMetadata()
    {
        return unzippedMetadata;
    }

    /**
     * Writes the columns that ArchiveFileStore reads back, then lets the metadata add its own
     * values to the same ContentValues. The template type is stored by getName and parsed back
     * with fromName. The collage and layout types are stored by toString and parsed back with
     * valueOf.
     */
    protected ContentValues toContentValues()
    {
        final ContentValues values = new ContentValues();

        values.put("Tid", getTid());
        values.put("Guid", getGuid());
        values.put("Stamp", getStamp());
        values.put("FolderPath", getFolderPath());
        values.put("TemplateType", getTemplateType().getName());
        values.put("CollageType", getCollageType().toString());
        values.put("CollageLayout", getCollageLayoutType().toString());

        unzippedMetadata.writeValues(values);

        return values;
    }
}
