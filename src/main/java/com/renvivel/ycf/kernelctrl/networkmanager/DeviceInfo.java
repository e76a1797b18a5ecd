/*
 * Static helpers that read device and app identifiers from Build, Globals, string resources,
 * PreferenceHelper, the push listener and the default display.
 */
package com.renvivel.ycf.kernelctrl.networkmanager;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.push.PushListener;

public abstract class DeviceInfo {
    public static final String model = android.os.Build.MODEL;
    public static final String manufacturer = Build.MANUFACTURER;

    public static String getAppVersion() {
        return Globals.getVersionName();
    }

    /**
     * The BUILD_NUMBER resource wins unless it is the literal "Unknown", in which case the app
     * version name is returned.
     */
    public static String getBuildNumber(Context context) {
        String idVersion = Globals.getVersionName();
        String buildNumber = context.getString(R.string.BUILD_NUMBER);
        if (!"Unknown".equals(buildNumber)) {
            idVersion = buildNumber;
        }
        return idVersion;
    }

    public static String getDeviceId(Context context) {
        return PreferenceHelper.getInstallationId(context);
    }

    public static String getLocaleCode() {
        return LocaleHelper.getLocale();
    }

    /**
     * With Globals.isBaiduPush set, the channel is "Baidu_" plus the user id and channel id, e.g.
     * uid "u1" and cid "c9" give "Baidu_u1_c9". If either id is empty, the channel stays "Baidu_"
     * plus the installation id and NetworkManager.sInitialized is set to true. Otherwise the push
     * registration id is used, or the installation id when that id is null or empty.
     */
    public static String getChannel(Context context, NetworkManager networkManager) {
        String channel;
        if(Globals.isBaiduPush) {
            // check channel id and user id.
            channel = "Baidu_" + PreferenceHelper.getInstallationId(context);
            String cid = PreferenceHelper.getBaiduChannelId();
            String uid = PreferenceHelper.getBaiduUserId();
            if(cid.isEmpty() || uid.isEmpty()) {
                NetworkManager.sInitialized.set(true);
            } else {
                channel = "Baidu_" + uid + "_" + cid;
            }
        } else {
            channel = PushListener.getRegistrationId(context);
            if (TextUtils.isEmpty(channel)) {
                channel = PreferenceHelper.getInstallationId(context);
            }
        }
        return channel;
    }

    /**
     * Formats the default display's size as width, "X", height; e.g. 1080 by 1920 gives
     * "1080X1920".
     */
    public static String getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return (Integer) point.x + "X" + (Integer) point.y;
    }

    /**
     * Uses the SR_NUMBER resource unless it reads "Unknown", in which case a fixed fallback string
     * is returned.
     */
    public static String getSerialNumber(Context context) {
        String SN = context.getString(R.string.SR_NUMBER);
        if ("Unknown".equals(SN)) {
            SN = "YCP201402-001";
        }
        return SN;
    }

    public static String getNetworkId() {
        return NetworkManager.getTimeZoneId();
    }
}
