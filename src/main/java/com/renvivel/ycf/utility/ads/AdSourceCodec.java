/*
 * Converts between ad source names and two numeric schemes, and decides whether Facebook ads are
 * blocked. It bases that decision on device state written into static flags inherited from
 * `AdSettings2`.
 */
package com.renvivel.ycf.utility.ads;

import com.ads.AdSettings2;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.utility.PackageUtils;

public class AdSourceCodec extends AdSettings2 {
    /**
     * Matching is case-sensitive, and a null name throws `NullPointerException` in the switch. The
     * codes match `AdProvider`'s unit types: 21 fallback, 24 MoPub, 20 none, with 0 meaning no
     * override.
     */
    public static int adSourceIdOf(String adSourceName) {
        switch (adSourceName) {
            case "Facebook":
                return 21;
            case "MoPub":
                return 24;
            case "None":
                return 20;
            case "Auto":
            default:
                return 0;
        }
    }

    public static void initSourceState() {
        // Overwrites the inherited static flags each time it is called. `isFacebookAdBlocked`
        // depends on this running first.
        isFacebookInstalled = PackageUtils.isPackageEnabled("com.facebook.katana");
        isRepackaged = !"com.example.app".equals(Globals.getInstance().getPackageName());
        debugBuild = com.pf.common.AppContext.isDebuggable();
    }

    /**
     * Facebook ads are not asked for when the Facebook app is missing or the app runs under another
     * package name; the state is read afresh on each call.
     */
    public static boolean isFacebookAdBlocked() {
        initSourceState();
        return !isFacebookInstalled || isRepackaged;
    }

    /**
     * A separate index scheme from `adSourceIdOf`, which `adSourceNameOf` inverts. For example,
     * "AppLovin" gives 3 and 3 gives back "AppLovin", while any unknown name or index maps to
     * "Auto" and 0.
     */
    public static int adSourceIndexOf(String adSourceName) {
        switch (adSourceName) {
        case "Facebook":
            return 1;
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

    public static String adSourceNameOf(int adSourceIndex) {
        switch (adSourceIndex) {
        case 1:
            return "Facebook";
        case 2:
            return "Google";
        case 3:
            return "AppLovin";
        case 4:
            return "Google Video";
        case 0:
        default:
            return "Auto";
        }
    }
}
