package com.torletro.beautycircle.model.network;

import com.renvivel.ycf.kernelctrl.networkmanager.DeviceInfo;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;

/**
 * The parameters of the product (makeup content) service the cloud album reads its SKUs, templates
 * and pattern data from: its URLs, on the domain the app's NetworkManager is set to, and the
 * versions of the formats this client reads.
 */
public final class ApiParams {

    /** The version of the service API this client speaks. */
    private static final String API_VERSION = "1.0";
    /** The versions of the makeup, SKU, content and pack formats this client reads. */
    private static final String MAKEUP_VERSION = "1.0";
    private static final String SKU_FORMAT_VERSION = "1.0";
    private static final String CONTENT_VERSION = "1.0";
    private static final String PACK_VERSION = "1.0";

    private ApiParams() {
    }

    /** The domain of the service (a setting of the app's NetworkManager). */
    public static String getDomain() {
        return NetworkManager.getUriDomain();
    }

    public static String getSkuUrl() {
        return NetworkManager.getSkusUrl();
    }

    public static String getTemplatesUrl() {
        return NetworkManager.getTemplatesUrl();
    }

    /** The pattern (id system) data of the given ids. */
    public static String getIdSystemDataUrl() {
        return getDomain() + "/service/V2/getIdSystemData";
    }

    public static String getVersion() {
        return API_VERSION;
    }

    public static String getMakeupVersion() {
        return MAKEUP_VERSION;
    }

    public static String getSkuFormatVersion() {
        return SKU_FORMAT_VERSION;
    }

    public static String getContentVersion() {
        return CONTENT_VERSION;
    }

    public static String getPackVersion() {
        return PACK_VERSION;
    }

    /** The language of the content asked for: the device's locale code. */
    public static String getLanguage() {
        return DeviceInfo.getLocaleCode();
    }
}
