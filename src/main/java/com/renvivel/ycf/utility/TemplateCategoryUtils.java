/*
 * Saves and restores per-category template data as JSON files under <external files
 * dir>/TemplateCategoryUtils/. Each CategoryType supplies a status file name and a tree file name,
 * and converts its tree object to and from JSON. The status side goes through
 * TemplateCategoryStatus and its getJson. File and parse errors are logged rather than thrown, so
 * loads can yield null (or whatever fromJson builds from null) and a failed dump is only logged.
 */
package com.renvivel.ycf.utility;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TemplateCategoryStatus;
import com.pf.common.utility.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Having no constants, this enum cannot be instantiated and serves as a holder for static methods.
 */
public enum TemplateCategoryUtils {

    ;
    private static final String TAG = "TemplateCategoryUtils";

    private static void writeJsonToFile(File file, JSONObject json) {
        FileWriter writer = null;
        try {
            // createNewFile does nothing when the file exists, and FileWriter then truncates it,
            // so each dump replaces the previous content.
            file.createNewFile();
            writer = new FileWriter(file);
            writer.write(json.toString());
            writer.flush();

        } catch (Exception ex) {
            Log.e(TAG, "dump json exception.", ex);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e1) {
                    Log.e(TAG, "dump json writer close exception.", e1);
                }
            }
        }
    }

    public static void dumpCollageStatus(CategoryType type, TemplateCategoryStatus status) {

        Log.i(TAG, "start dump collage status to json");
        File file = new File(getStatusFilePath(type).toString());
        // When the external files directory is unavailable the path is empty, and a File with an
        // empty path has no parent, so nothing is written.
        if (file.getParentFile() == null) {
            return;
        }
        // The result of mkdirs is not checked, so a directory that cannot be created shows up only
        // as a logged write error.
        file.getParentFile().mkdirs();
        writeJsonToFile(file, status.getJson());
    }

    public static void dumpCollageTree(CategoryType type, Object tree) {
        if (tree == null) {
            return;
        }

        Log.i(TAG, "start dump collage tree to json");
        File file = new File(getTreeFilePath(type).toString());
        if (file.getParentFile() == null) {
            return;
        }
        file.getParentFile().mkdirs();
        JSONObject json = type.toJson(tree);
        // A category whose toJson returns null leaves any existing tree file untouched.
        if (json != null) {
            writeJsonToFile(file, json);
        }

    }

    /**
     * Reads the whole file, rejoining lines with newlines, and parses it as one JSON object. A
     * missing file, read error or parse error is logged and yields null.
     */
    private static JSONObject readJsonFromFile(File file) {

        BufferedReader input = null;
        JSONObject json = null;

        try {
            StringBuilder buf = new StringBuilder();
            input = new BufferedReader(new FileReader(file));
            String line;
            while ((line = input.readLine()) != null) {
                buf.append(line).append('\n');
            }

            json = new JSONObject(buf.toString());
        } catch (Exception ex) {
            Log.e(TAG, "get json exception.", ex);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e1) {
                    Log.e(TAG, "get json input close exception.", e1);
                }
            }
        }
        return json;
    }

    public static TemplateCategoryStatus loadCollageStatus(CategoryType type) {

        Log.i(TAG, "start create collage status from json");
        JSONObject json = readJsonFromFile(new File(getStatusFilePath(type).toString()));
        TemplateCategoryStatus status = null;
        // json is null here when the file was missing, unreadable or not valid JSON. If the
        // constructor throws, the error is logged and null is returned.
        try {
            status = new TemplateCategoryStatus(json);
        } catch (Exception ex) {
            Log.e(TAG, "create collage status from json failed.", ex);
        }
        return status;
    }

    private static StringBuilder getStatusFilePath(CategoryType type) {
        StringBuilder path = new StringBuilder();
        // Returns an empty builder when there is no external files directory. Dumps then stop at
        // the parentless File, and loads fail to open it and get null.
        if (Globals.getInstance().getExternalFilesDir(null) == null) {
            return path;
        }
        path.append(Globals.getInstance().getExternalFilesDir(null).getAbsolutePath()).append(Globals.fileSeparator).append(TAG)
                .append(Globals.fileSeparator).append(type.getStatusFileName());
        return path;
    }

    public static Object loadCollageTree(CategoryType type) {

        Log.i(TAG, "start create collage tree from json");

        JSONObject json = readJsonFromFile(new File(getTreeFilePath(type).toString()));

        // fromJson receives null when the tree file could not be read or parsed.
        return type.fromJson(json);
    }

    private static StringBuilder getTreeFilePath(CategoryType type) {
        StringBuilder path = new StringBuilder();
        if (Globals.getInstance().getExternalFilesDir(null) == null) {
            return path;
        }
        path.append(Globals.getInstance().getExternalFilesDir(null).getAbsolutePath()).append(Globals.fileSeparator).append(TAG)
                .append(Globals.fileSeparator).append(type.getTreeFileName());
        return path;
    }

}
