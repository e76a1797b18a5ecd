package com.torletro.youcammakeup.core;

import android.content.Context;

import com.renvivel.ycf.venus.VenusEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Engine files that ship in the app's assets and are used from the app's files folder.
 */
public class AssetFiles {
    private static volatile boolean prepared;

    /**
     * Path of name inside the app's files folder.
     */
    public static String getFilePath(Context context, String name) {
        return context.getFilesDir().getAbsolutePath() + File.separator + name;
    }

    /**
     * Copies the asset assetName to target, making its folder first.
     */
    public static void copyAsset(Context context, String assetName, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Makes sure the 3D object files are in the files folder; runs its work once.
     */
    public static void prepare() {
        if (prepared) {
            return;
        }
        synchronized (AssetFiles.class) {
            if (!prepared) {
                Object3DAssets.getObject3DDir();
                prepared = true;
            }
        }
    }

    /**
     * The engine instance that VenusEngine.getInstance hands out.
     */
    public static Object createInstance() {
        return new VenusEngine();
    }

}
