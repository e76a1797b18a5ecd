/*
 * Recursively copies an asset folder into a destination folder, keeping each entry's asset path
 * below it. Each listed name is probed by opening it: one that opens is copied as a file, while
 * one that throws FileNotFoundException is taken as a folder, created and then copied by a
 * recursive call. Listing errors are logged, and every failure is rethrown unchecked through
 * SneakyThrow.
 */
package com.pf.common.utility;

import android.content.Context;
import android.content.res.AssetManager;

import com.pf.common.android.ApkAssetUtils;
import com.pf.common.io.IO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Copy assets.
 */
public enum AssetCopier {
    ;

    private static final String TAG = "AssetCopier";

    public static void copyAssets(
            final Context context,
            String folderPath,
            File destFolder) {

        Log.d(TAG, "Asset folder : " + folderPath);

        final AssetManager assetManager = context.getApplicationContext().getAssets();

        final String[] pathsNames;
        try {
            pathsNames = assetManager.list(folderPath);
        }
        catch (Throwable cause) {
            Log.e(TAG, "List asset files failed.", cause);
            SneakyThrow.sneakyThrow(cause);
            // Reached only if sneakyThrow returns; the throw also keeps the catch from completing
            // normally, so pathsNames counts as assigned below.
            throw new AssertionError("Sneaky throw shouldn't return");
        }

        for (String pathName : pathsNames) {
            final String currPath = folderPath + "/" + pathName;

            // Folder "img" with entry "a.png" gives currPath "img/a.png", so copying under
            // "/data/x" writes "/data/x/img/a.png".
            final String sdcardFullpath = IO.withTrailingSlash(destFolder.getAbsolutePath()) + currPath;
            final File dstFilePath = new File(sdcardFullpath);
            try {
                try {
                    // Try to open the path, if no exception thrown we are sure
                    // we have a file, otherwise we have a folder
                    assetManager.open(currPath).close();
                    // A listed "a/b.png" (Robolectric lists the files of subfolders too) needs its folder.
                    dstFilePath.getParentFile().mkdirs();
                    ApkAssetUtils.copyAssetToFile(context, currPath, dstFilePath);
                } catch (FileNotFoundException cause ) {
                    // mkdirs returns false for a folder that already exists, so isDirectory lets
                    // an existing folder still be filled.
                    if (dstFilePath.mkdirs() || dstFilePath.isDirectory()) {
                        copyAssets(context, currPath, destFolder);
                    }
                    else {
                        throw new IOException("Create folder failed. folder=" + dstFilePath);
                    }
                }
            } catch (Throwable cause) {
                SneakyThrow.sneakyThrow(cause);
                throw new AssertionError("sneakyThrow should never return");
            }
        }
    }
}
