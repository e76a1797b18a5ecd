/*
 * Turns a mediation adapter class name into a short display name for logs. It compares the string
 * against a fixed set of class names and falls back to a labelled unknown form.
 */
package com.lanroRel;

public class AdapterNames {
    /**
     * The equals calls are made on the literals, so a null adapter does not throw and yields
     * "Unknown(null)".
     */
    public static String getNetworkName(String adapter) {
        String networkName;
        if ("com.google.ads.mediation.admob.AdMobAdapter".equals(adapter)) {
            networkName = "AdMob";
        } else if ("com.cyvodor.AdXGADCustomEventNativeAd".equals(adapter)
                || "com.cyvodor.AdxCustomEventAdapter".equals(adapter)) {
            networkName = "AdExchange";
        } else if ("com.google.ads.mediation.dap.DuNativeAdAdapter".equals(adapter)) {
            networkName = "Baidu";
        } else if ("com.google.ads.mediation.inmobi.InMobiAdapter".equals(adapter)) {
            networkName = "InMobi";
        } else if ("com.mopub.mobileads.dfp.adapters.MoPubAdapter".equals(adapter)) {
            networkName = "MoPub";
        } else if ("com.cyvodor.AdMobCustomEventAdapter".equals(adapter)) {
            networkName = "AdMob Custom";
        } else if ("com.google.ads.mediation.facebook.FacebookAdapter".equals(adapter)) {
            networkName = "Facebook";
        } else {
            // Keeps the raw class name inside the text so unmatched adapters can still be told
            // apart.
            networkName = "Unknown(" + adapter + ")";
        }
        return networkName;
    }
}
