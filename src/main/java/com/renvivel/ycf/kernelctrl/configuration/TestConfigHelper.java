package com.renvivel.ycf.kernelctrl.configuration;

import com.pf.common.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The test settings of the app (the test-setting page): kept as JSON in a file of the app's
 * files folder, read once when first asked for, written by {@link #save()}. Without the file
 * every setting is off/empty, so a normal install runs with the production settings.
 */
public final class TestConfigHelper {

    private static final String CONFIG_FILE_NAME = "test_config.json";

    private static final String KEY_TEST_SERVER = "testServer";
    private static final String KEY_COUNTRY_CODE = "countryCode";
    private static final String KEY_LIVE_FPS = "liveFps";
    private static final String KEY_REGISTRATION_ID = "registrationId";
    private static final String KEY_DOWNLOAD_FILE = "downloadFile";
    private static final String KEY_FORCE_AD_SOURCE = "forceAdSource";
    private static final String KEY_AD_MOB_SOURCE = "adMobSource";
    private static final String KEY_AD_EXPIRED = "adExpired";

    private static TestConfigHelper sInstance;

    private boolean testServer;
    private String countryCode = "";
    private boolean liveFpsEnabled;
    private String registrationId = "";
    private boolean downloadFileEnabled;
    private String forceAdSource = "";
    private int adMobSource;
    private int adExpired;

    public static synchronized TestConfigHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TestConfigHelper();
            sInstance.load();
        }
        return sInstance;
    }

    private static File getConfigFile() {
        return new File(AppContext.get().getFilesDir(), CONFIG_FILE_NAME);
    }

    private void load() {
        File file = getConfigFile();
        if (!file.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONObject json = new JSONObject(new String(data, 0, read, StandardCharsets.UTF_8));
            testServer = json.optBoolean(KEY_TEST_SERVER, false);
            countryCode = json.optString(KEY_COUNTRY_CODE, "");
            liveFpsEnabled = json.optBoolean(KEY_LIVE_FPS, false);
            registrationId = json.optString(KEY_REGISTRATION_ID, "");
            downloadFileEnabled = json.optBoolean(KEY_DOWNLOAD_FILE, false);
            forceAdSource = json.optString(KEY_FORCE_AD_SOURCE, "");
            adMobSource = json.optInt(KEY_AD_MOB_SOURCE, 0);
            adExpired = json.optInt(KEY_AD_EXPIRED, 0);
        } catch (IOException | JSONException e) {
            // A broken file counts as no test settings.
        }
    }

    /** Writes the settings to the config file; false when it cannot be written. */
    public synchronized boolean save() {
        try (OutputStream out = new FileOutputStream(getConfigFile())) {
            JSONObject json = new JSONObject();
            json.put(KEY_TEST_SERVER, testServer);
            json.put(KEY_COUNTRY_CODE, countryCode);
            json.put(KEY_LIVE_FPS, liveFpsEnabled);
            json.put(KEY_REGISTRATION_ID, registrationId);
            json.put(KEY_DOWNLOAD_FILE, downloadFileEnabled);
            json.put(KEY_FORCE_AD_SOURCE, forceAdSource);
            json.put(KEY_AD_MOB_SOURCE, adMobSource);
            json.put(KEY_AD_EXPIRED, adExpired);
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    /** Deletes the config file and goes back to the production settings. */
    public synchronized void deleteConfigFile() {
        getConfigFile().delete();
        testServer = false;
        countryCode = "";
        liveFpsEnabled = false;
        registrationId = "";
        downloadFileEnabled = false;
        forceAdSource = "";
        adMobSource = 0;
        adExpired = 0;
    }

    public synchronized void setTestServer(boolean testServer) { this.testServer = testServer; }
    public synchronized void setCountryCode(String countryCode) { this.countryCode = countryCode != null ? countryCode : ""; }
    public synchronized void setLiveFpsEnabled(boolean enabled) { this.liveFpsEnabled = enabled; }
    public synchronized void setRegistrationId(String id) { this.registrationId = id != null ? id : ""; }
    public synchronized void setDownloadFileEnabled(boolean enabled) { this.downloadFileEnabled = enabled; }
    public synchronized void setForceAdSource(String source) { this.forceAdSource = source != null ? source : ""; }
    public synchronized void setAdMobSource(int source) { this.adMobSource = source; }
    public synchronized void setAdExpired(int seconds) { this.adExpired = seconds; }

    /** Whether the app talks to the test servers. */
    public synchronized boolean isTestMode() { return testServer; }
    /** The live-camera frame rate is shown (a debug aid). */
    public synchronized boolean isLiveFpsEnabled() { return liveFpsEnabled; }
    public synchronized boolean isDownloadFileEnabled() { return downloadFileEnabled; }
    /** The country code that replaces the device's one in requests; empty for none. */
    public synchronized String getCountryCode() { return countryCode; }
    /** The ad source that every ad slot is forced to; empty for none. */
    public synchronized String getForceAdSource() { return forceAdSource; }
    /** The AdMob test mode (0: real ads). */
    public synchronized int getAdMobSource() { return adMobSource; }
    /** Seconds after which a loaded ad counts as expired (0: the default). */
    public synchronized int getAdExpired() { return adExpired; }
}
