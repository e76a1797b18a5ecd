package com.renvivel.ycf.widgetpool.panel.eyelid;

import java.util.Locale;

/**
 * The eyelid styles of the eyelid panel. Index 0 is "no eyelid"; 1..COUNT are the masks in the
 * app's assets under eyelid/ (eyelid_NN.png, drawn for the fixed anchor points the beautifier
 * uses) with their thumbnails (eyelid_thumb_NN.png).
 */
public final class EyelidHelper {
    /** The number of eyelid styles (index 0, no eyelid, not counted). */
    public static final int COUNT = 3;

    private static final String ASSET_DIR = "eyelid/";
    private static final String ASSET_URI = "assets://" + ASSET_DIR;

    /** The thumbnail of "no eyelid", also used when a style has none. */
    public static final String DEFAULT_THUMBNAIL = ASSET_URI + "eyelid_thumb_00.png";

    private EyelidHelper() {
    }

    /**
     * The mask file of the style, relative to assets/eyelid/ (callers put "assets://eyelid/" in
     * front); null for index 0 or an index out of range.
     */
    public static String getAssetPath(int index) {
        if (index < 1 || index > COUNT) {
            return null;
        }
        return String.format(Locale.US, "eyelid_%02d.png", index);
    }

    /** The thumbnail of the style as an "assets://" uri; null for an index out of range. */
    public static String getThumbnail(int index) {
        if (index == 0) {
            return DEFAULT_THUMBNAIL;
        }
        if (index < 1 || index > COUNT) {
            return null;
        }
        return ASSET_URI + String.format(Locale.US, "eyelid_thumb_%02d.png", index);
    }

    /** The thumbnail of the style as a path inside the assets (for AssetManager.open). */
    static String getThumbnailAsset(int index) {
        String uri = getThumbnail(index);
        return uri != null ? uri.substring("assets://".length()) : null;
    }
}
