/*
 * Keeps the SD card root URI as one string in a preference store named "SDCardPreferences".
 */
package com.renvivel.ycf.masteraccess;

import com.pf.common.utility.NamedPreferences;

/**
 * Stores the SD card root URI.
 */
public final class SdCardPreferences extends NamedPreferences {

    public static SdCardPreferences getInstance() {
        return SdCardPreferences.InstanceHolder.instance;
    }

    public String getSdCardRootUri() {
        return getString("SD_CARD_ROOT_URI", "");
    }

    public void setSdCardRootUri(String rootUri) {
        putStringIfChanged("SD_CARD_ROOT_URI", rootUri);
    }

    private SdCardPreferences() {
        super("SDCardPreferences");
    }

    /**
     * The nested class is initialized only when getInstance first reads it, so construction
     * happens once, on first use.
     */
    private static final class InstanceHolder {
        private static final SdCardPreferences instance = new SdCardPreferences();
    }
}
