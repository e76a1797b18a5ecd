package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.renvivel.model.Model;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed reply of the app init call: the server domains, the latest app version, the analytics
 * settings and the hours in which notifications may be shown. The payload is read only when the
 * status is OK; otherwise every getter returns null (or 0).
 */
public class InitResponse extends BaseResponse {

    /**
     * The app part of the same reply, read with Model.parse. upgradeInfo is itself a JSON text
     * that parses into UpgradeInfo.
     */
    public static class AppResult extends Model {
        public String countryCode;
        public String appVersion;
        public String upgradeInfo;
        public int adHours;
    }

    public static class UpgradeInfo extends Model {
        public boolean forceUpgrade;
        public String upgradeVersion;
    }

    public final String loadSwitch;

    private final String uriDomain;
    private final String testUriDomain;
    private final String adDomain;
    private final String testAdDomain;
    private final String feedbackDomain;
    private final String testFeedbackDomain;
    private final String faqUrl;
    private final String countryCode;
    private final String latestVersion;
    private final JSONObject flurryConfig;
    private final int allowNotifyFrom;
    private final int allowNotifyTo;

    public InitResponse(final String response) throws JSONException {
        super(response);
        final boolean ok = status == NetworkManager.ResponseStatus.OK;
        final JSONObject r = ok ? rawJSON : new JSONObject();
        loadSwitch = optString(r, "loadSwitch");
        uriDomain = optString(r, "uriDomain");
        testUriDomain = optString(r, "testUriDomain");
        adDomain = optString(r, "adDomain");
        testAdDomain = optString(r, "testAdDomain");
        feedbackDomain = optString(r, "feedbackDomain");
        testFeedbackDomain = optString(r, "testFeedbackDomain");
        faqUrl = optString(r, "faqUrl");
        countryCode = optString(r, "countryCode");
        latestVersion = optString(r, "latestVersion");
        flurryConfig = r.optJSONObject("flurryConfig");
        // Hours of the day (0-23); a missing key allows the whole day.
        allowNotifyFrom = r.optInt("allowNotifyFrom", 0);
        allowNotifyTo = r.optInt("allowNotifyTo", 24);
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public String getRawContent() {
        return json;
    }

    public String getUriDomain() {
        return uriDomain;
    }

    public String getTestUriDomain() {
        return testUriDomain;
    }

    public String getAdDomain() {
        return adDomain;
    }

    public String getTestAdDomain() {
        return testAdDomain;
    }

    public String getFeedbackDomain() {
        return feedbackDomain;
    }

    public String getTestFeedbackDomain() {
        return testFeedbackDomain;
    }

    public String getFaqUrl() {
        return faqUrl;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public JSONObject getFlurryConfig() {
        return flurryConfig;
    }

    public int getAllowNotifyFrom() {
        return allowNotifyFrom;
    }

    public int getAllowNotifyTo() {
        return allowNotifyTo;
    }

    @Override
    public String toString() {
        return json;
    }
}
