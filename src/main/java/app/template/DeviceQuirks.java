package app.template;

import android.os.Build;

/**
 * Device-specific flags and checks.
 */

public class DeviceQuirks {

    /**
     * Reference width; IcLayer divides by a literal 400 and does not read this field.
     */
    public static int baseWidth = 400;
    // When set, templates listed as premium are skipped while building the catalog
    public static boolean isPremiumSkipped = false;
    
    // Matches the device against a fixed list of model prefixes
    public static boolean isLegacyDevice()
    {
        // Case-sensitive prefix match on Build.DEVICE, so a variant such as "GT-S5360L" also
        // counts.
        return Build.DEVICE.startsWith("GT-S5360") || Build.DEVICE.startsWith("GT-S5830") || Build.DEVICE.startsWith("GT-S5570I") || Build.DEVICE.startsWith("GT-S5300") || Build.DEVICE.startsWith("V768") || Build.DEVICE.startsWith("GT-S5363") || Build.DEVICE.startsWith("GT-S6802") || Build.DEVICE.startsWith("GT-B5512") || Build.DEVICE.startsWith("GT-S6102") || Build.DEVICE.startsWith("cayman") || Build.DEVICE.startsWith("warp2");
    }
}
