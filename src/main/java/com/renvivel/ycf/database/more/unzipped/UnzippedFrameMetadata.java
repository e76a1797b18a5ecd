/*
 * Describes an unzipped frame template folder as a map from FileType to its thumbnail, frame image
 * and layout XML, read back through findFile. parse builds it from a JSON object holding the
 * version and per-type file names, defaulting only the layout to layout.xml. The public
 * constructor instead starts from fixed names and, for version 1.0 or lower, replaces them with
 * names read from a frame.json in the folder.
 */
package com.renvivel.ycf.database.more.unzipped;

import android.content.ContentValues;

import com.google.common.base.Joiner;
import com.renvivel.ycf.utility.JsonUtils;
import com.renvivel.ycf.widgetpool.frameview.FrameCtrl;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnzippedFrameMetadata extends UnzippedMetadata
{
    @Override
    public void writeValues(ContentValues values)
    {
        // No values to write for frames.
    }

    public enum FileType
    {
        THUMBNAIL,
        FRAME,
        LAYOUT_XML,
        ;
    }

    protected final HashMap<FileType, File> files = new HashMap<>();

    private UnzippedFrameMetadata(File folder, double version)
    {
        super(folder, version);
    }

    /**
     * JSON keys are the constant names, such as "THUMBNAIL" or "LAYOUT_XML", since enum toString
     * returns the name.
     */
    private static String keyOf(FileType t)
    {
        return t.toString();
    }

    public static UnzippedFrameMetadata parse(File folder, JSONObject json)
    {
        try {
            // A missing or non-numeric version throws JSONException, which is logged below, and
            // parse then returns null.
            double version = json.getDouble("version");

            UnzippedFrameMetadata metadata = new UnzippedFrameMetadata(folder, version);

            for (FileType type : FileType.values()) {
                // An absent key yields the null fallback, which marks the type as not named in the
                // JSON.
                String filename = json.optString(keyOf(type), null);
                if (filename != null) {
                    metadata.files.put(type, new File(folder, filename));
                } else {
                    if (type == FileType.LAYOUT_XML) {
                        metadata.files.put(FileType.LAYOUT_XML, new File(metadata.getFile(), "layout.xml"));
                    }
                }
            }

            return metadata;
        } catch (JSONException e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e)));
        }
        return null;
    }

    public File findFile(FileType t)
    {
        return files.get(t);
    }

    /**
     * Fixed default names come first, so keys missing from frame.json keep them.
     */
    public UnzippedFrameMetadata(String templatePath, double version)
    {
        super(new File(templatePath), version);
        files.put(FileType.THUMBNAIL, new File(getFile(), "thumbnail.png"));
        files.put(FileType.FRAME, new File(getFile(), "frame.png"));
        // The layout file name comes from FrameCtrl based on the template path, not from a fixed
        // string.
        files.put(FileType.LAYOUT_XML, new File(getFile(), FrameCtrl.getLayoutFileName(templatePath)));

        // For example, version 1.0 reads frame.json while 1.1 keeps the defaults; each key present
        // in the JSON replaces only its own entry.
        if (version <= 1.0) {
            File fileFrameJson = new File(templatePath, "frame.json");
            JSONObject json = JsonUtils.readJsonFile(fileFrameJson.getAbsolutePath());
            String tmp = json.optString(keyOf(FileType.THUMBNAIL), null);
            if (tmp != null) {
                files.put(FileType.THUMBNAIL,new File(getFile(), tmp));
            }
            tmp = json.optString(keyOf(FileType.FRAME), null);
            if (tmp != null) {
                files.put(FileType.FRAME,new File(getFile(), tmp));
            }
            tmp = json.optString(keyOf(FileType.LAYOUT_XML), null);
            if (tmp != null) {
                files.put(FileType.LAYOUT_XML,new File(getFile(), tmp));
            }
        }
    }
}
