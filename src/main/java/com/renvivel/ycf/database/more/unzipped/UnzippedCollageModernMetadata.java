package com.renvivel.ycf.database.more.unzipped;

import android.content.ContentValues;

import com.google.common.base.Joiner;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An unpacked modern collage template: its folder, version and how many photos it holds (the
 * index, stored in the CollageSourceAmount column).
 */
public class UnzippedCollageModernMetadata extends IndexedMetadata
{
    public UnzippedCollageModernMetadata(String folderPath, double version, int collageSourceAmount)
    {
        super(new File(folderPath), version, collageSourceAmount);
    }

    private UnzippedCollageModernMetadata(File folder, double version, int collageSourceAmount)
    {
        super(folder, version, collageSourceAmount);
    }

    @Override
    public void writeValues(ContentValues values)
    {
        values.put("CollageSourceAmount", index);
    }

    /**
     * Builds metadata from the template's manifest. "version" and "CollageSourceAmount" are
     * required; when either is missing or not numeric the error is logged and null is returned.
     */
    public static UnzippedCollageModernMetadata parse(File folder, JSONObject json)
    {
        try {
            return new UnzippedCollageModernMetadata(folder, json.getDouble("version"), json.getInt("CollageSourceAmount"));
        } catch (JSONException e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(e)));
        }
        return null;
    }
}
