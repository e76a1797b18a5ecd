/*
 * Converts ad-source names and selection labels to and from integer codes, and copies the
 * test-config ad expiry into the inherited expireSeconds.
 */
package com.renvivel.ycf.utility.ad;

import com.renvivel.ycf.kernelctrl.configuration.TestConfigHelper;
import com.lanroRel.AdConfig;

public class AdNetworkUtils extends AdConfig {

    public static void applyTestConfig() {
        expireSeconds = TestConfigHelper.getInstance().getAdExpired();
    }

    public static int nameToAdTypeCode(String name) {
        switch (name) {
            case "MoPub":
                return 24;
            case "None":
                return 20;
        }

        // Unmatched names give 0, which resolveAdType reads as no forced source; a null name
        // throws at the String switch.
        return 0;
    }

    public static String idToSelection(int id) {
        switch (id) {
            case 2:
                return "Google";
            case 3:
                return "AppLovin";
            case 4:
                return "Google Video";
            default:
                // Unknown ids fall back to Auto, which selectionToId maps to 0, so ids 0, 2, 3 and
                // 4 round-trip; label matching is case-sensitive.
                return "Auto";
        }
    }

    public static int selectionToId(String selection) {
        switch (selection) {
            case "Google":
                return 2;
            case "AppLovin":
                return 3;
            case "Google Video":
                return 4;
            case "Auto":
            default:
                return 0;
        }
    }
}
