/*
 * Small org.json helpers. The numeric getters read a field as a string and parse it, falling back
 * to a default and logging on any failure. readJsonFile checks that the path is an existing
 * regular file, then hands a BufferedReader over it to readJson, which parses the whole text or
 * yields null.
 */
package com.renvivel.ycf.utility;

import com.google.common.base.Joiner;
import com.pf.common.utility.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * Returns 0 for a missing or unparsable field, which cannot be told apart from a stored 0.
     */
    public static int getInt(JSONObject obj, String key) {
        return getIntOrDefault(obj, key, 0);
    }

    public static int getIntOrDefault(JSONObject obj, String name, int def) {
        try {
            // Android's getString turns a JSON number into its text, so both 42 and "42" give 42,
            // while 42.5, "abc" or a missing key end in the catch and return def.
            return Integer.parseInt(obj.getString(name));
        } catch (Exception e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("getJSONInteger", e)));
        }

        return def;
    }

    public static long getLong(JSONObject obj, String key) {
        return getLongOrDefault(obj, key, 0);
    }

    /**
     * Same scheme as getIntOrDefault with Long.parseLong, so values beyond the int range, such as
     * millisecond timestamps, parse.
     */
    public static long getLongOrDefault(JSONObject obj, String name, long def) {
        try {
            return Long.parseLong(obj.getString(name));
        } catch (Exception e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("getJSONLong", e)));
        }

        return def;
    }

    /**
     * Reads to the end of the stream, putting a '\n' back after each line. Any read or parse error
     * gives null. The reader is not closed here; readJsonFile closes it.
     */
    public static JSONObject readJson(BufferedReader reader) {
        try {
            StringBuilder builder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }

            return new JSONObject(builder.toString());
        } catch (Exception e) {
            Log.d("BC_LOG", "get json exception: " + e.toString());
            return null;
        }
    }

    /**
     * Gives null for a missing path or a directory, when the file cannot be opened, when readJson
     * fails, or when closing throws.
     */
    public static JSONObject readJsonFile(String jsonFilePath) {
        final File file = new File(jsonFilePath);
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {
            fileReader = new FileReader(jsonFilePath);
            bufferedReader = new BufferedReader(fileReader);
            return readJson(bufferedReader);
        } catch (FileNotFoundException ex) {
            Log.i("BC_LOG", ex.toString());
            return null;
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ex) {
                    Log.i("BC_LOG", ex.toString());
                    // A return inside finally replaces an already parsed result with null when
                    // close throws.
                    return null;
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    Log.i("BC_LOG", ex.toString());
                    return null;
                }
            }
        }
    }

}
