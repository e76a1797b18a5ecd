/*
 * Keeps an in-memory map of settings keyed by the Configs enum and mirrors it to a properties file
 * at a fixed path under the external storage root. loadConfig fills the map from the file.
 * setConfig changes one entry and at once rewrites the whole file through saveConfig. getConfig
 * reads only the map, so it sees values only after loadConfig or setConfig has run.
 */
package com.renvivel.utility;

import android.os.Environment;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ConfigHelper {

    public enum Configs {
        Email, Password
    }

    public static String defaultValue = "";
    /**
     * loadConfig reads only the keys listed here, so a Configs value left out of this array is
     * never loaded from the file.
     */
    private static Configs[] requiredConfigs = {Configs.Email, Configs.Password};
    private static Map<Configs, String> configValues = new HashMap<Configs, String>();

    public static void loadConfig() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (root != null) {
            Properties prop = new Properties();
            InputStream input = null;
            try {

                // A missing or unreadable file is caught below and leaves the map as it was.
                input = new FileInputStream(root + "/torletro/bc/bc.config");
                prop.load(input);
                List<Configs> list = Arrays.asList(requiredConfigs);
                // Each listed key is stored, taking defaultValue when the file lacks it. Since
                // saveConfig never writes Password, a load after a save puts defaultValue into the
                // Password entry.
                for (Configs key : Configs.values()) {
                    if (list.contains(key)) {
                        String newValue = prop.getProperty(key.toString(), defaultValue);
                        configValues.put(key, newValue);
                    }
                }

            } catch (Exception e) {

            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
    }

    public static void saveConfig() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (root != null) {
            Properties prop = new Properties();
            OutputStream output = null;
            for (Map.Entry<Configs, String> configValue : configValues.entrySet()) {
                // The password stays in memory: the file is on shared storage, which other apps can read.
                if (configValue.getKey() != Configs.Password) {
                    prop.setProperty(configValue.getKey().toString(), configValue.getValue());
                }
            }
            try {
                // FileOutputStream truncates the file, so afterwards it holds exactly the map's
                // entries other than Password.
                output = new FileOutputStream(root + "/torletro/bc/bc.config");
                prop.store(output, null);
            } catch (Exception e) {
                Log.e("ConfigHelper", "Failed to save config", e);
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
    }

    public static String getConfig(Configs key, String defaultValue) {
        // Uses containsKey rather than a null check, so a key stored with a null value returns
        // null, not the caller's default.
        if (configValues.containsKey(key))
            return configValues.get(key);
        return defaultValue;
    }

    public static void setConfig(Configs key, String value) {
        if (configValues.containsKey(key)) {
            configValues.remove(key);
        }
        // Every call rewrites the file, so a series of sets means one full rewrite per set.
        configValues.put(key, value);
        saveConfig();
    }
}
