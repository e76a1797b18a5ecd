/*
 * Builds an event whose name is the chosen STATUS constant's name and whose only parameter,
 * Country, is the default locale's country code.
 */
package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UInstallTrackEvent extends EventRecord {

    public UInstallTrackEvent(STATUS status) {
        super(status.toString());
        Map<String, String> params = new HashMap<>();
        params.put("Country", Locale.getDefault().getCountry());
        buildParameters(params);
    }

    public enum STATUS {
        UInstallTrack_Tile_Clicked,
        UInstallTrack_Installed,
        UInstallTrack_Uninstalled

    }
}
