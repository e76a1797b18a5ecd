/*
 * Maps an ad type to an ad unit id string, chosen by app package and mediation source. The package
 * checks run in a fixed order: isYmk first selects the two "F" maps, and isYcp selects the two "B"
 * maps. Within each pair, the map is picked by whether the mediation source equals the compared
 * string. Any other package returns null.
 */
package com.torletro.beautycircle.utility;

import com.google.common.collect.ImmutableMap;
import com.pf.common.android.PackageUtils;
import com.lanroRel.AdConfig;
import com.torletro.beautycircle.BeautyCircle;

public class AdUnitProvider extends AdConfig {
    /**
     * Holds only key 1. For example, getAdUnitId(2) on the isYcp path returns null, because
     * ImmutableMap.get yields null for a missing key, while the F maps also hold key 2.
     */
    private static final ImmutableMap<Integer, String> adUnitsVariantB =
            new ImmutableMap.Builder<Integer, String>()
                    .put(1, "YOUR_AD_UNIT_ID_1")
                    .build();

    private static final ImmutableMap<Integer, String> adUnitsVariantBFacebook =
            new ImmutableMap.Builder<Integer, String>()
                    .put(1, "YOUR_AD_UNIT_ID_2")
                    .build();

    private static final ImmutableMap<Integer, String> adUnitsVariantF =
            new ImmutableMap.Builder<Integer, String>()
                    .put(1, "YOUR_AD_UNIT_ID_3")
                    .put(2, "YOUR_AD_UNIT_ID_4")
                    .build();

    private static final ImmutableMap<Integer, String> adUnitsVariantFFacebook =
            new ImmutableMap.Builder<Integer, String>()
                    .put(1, "YOUR_AD_UNIT_ID_5")
                    .put(2, "YOUR_AD_UNIT_ID_6")
                    .build();

    /**
     * isYmk is tested before isYcp, so if both were true the F maps would be used. The result is
     * null when neither package matches or when adType is not a key in the chosen map.
     */
    public static String getAdUnitId(int adType) {
        if (PackageUtils.isYmk()) {
            if (BeautyCircle.getAdmobMediationSource().equals("Facebook")) {
                return adUnitsVariantFFacebook.get(adType);
            } else {
                return adUnitsVariantF.get(adType);
            }
        } else if (PackageUtils.isYcp()) {
            if (BeautyCircle.getAdmobMediationSource().equals("Facebook")) {
                return adUnitsVariantBFacebook.get(adType);
            } else {
                return adUnitsVariantB.get(adType);
            }
        } else {
            return null;
        }
    }
}
