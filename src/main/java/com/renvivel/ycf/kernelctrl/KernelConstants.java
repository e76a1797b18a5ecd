/*
 * Sets two constants once, in a static initializer at class load: IS_DEVICE_CAPABLE from a
 * device-model check in DeviceQuirks, and DEFAULT_QUALITY as the text of PhotoQuality.DEFAULT.
 */
package com.renvivel.ycf.kernelctrl;

import com.renvivel.ycf.funcam.CaptureMode;
import com.renvivel.ycf.setting.PhotoQuality;
import com.renvivel.ycf.utility.DeviceQuirks;

/**
 * The general kernel constant.
 */
@Deprecated
public final class KernelConstants
{
    public static final boolean IS_DEVICE_CAPABLE;
    public static final String  DEFAULT_QUALITY;

    static {
        CaptureMode mode = CaptureMode.GENERAL;
        IS_DEVICE_CAPABLE = DeviceQuirks.isHtcOneDevice();
        DEFAULT_QUALITY = PhotoQuality.DEFAULT.toString();
    }

}
