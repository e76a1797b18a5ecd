package nativeads.device.support.model;

import android.os.Build;

/**
 * Device models the app treats specially at start, read from the Build fields once.
 */
public final class DeviceModel {

    /**
     * LG Optimus GT540.
     */
    public static final boolean IS_GT540 = Build.MODEL != null && Build.MODEL.toUpperCase().contains("GT540");

    /**
     * A phone of the G'Five brand.
     */
    public static final boolean IS_GFIVE = "GFIVE".equalsIgnoreCase(Build.BRAND)
            || "GFIVE".equalsIgnoreCase(Build.MANUFACTURER);

    /**
     * G'Five phones run the app from Android 4.1 (Jelly Bean) on.
     */
    public static final boolean IS_GFIVE_SUPPORTED = IS_GFIVE
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    private DeviceModel() {
    }
}
