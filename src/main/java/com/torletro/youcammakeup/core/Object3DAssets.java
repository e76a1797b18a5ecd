/*
 * Makes sure the occluder model file exists in the object_3d_1 asset directory and returns that
 * directory path. When the file is missing, the directory is cleared first and the file is copied
 * from the bundled object_3d assets.
 */
package com.torletro.youcammakeup.core;

import android.content.Context;

import com.pf.common.AppContext;
import com.pf.common.utility.FileUtils2;

import java.io.File;

public class Object3DAssets {

    private static void clearObject3DDir(Context context) {
        // The loop runs once, for i = 1, so only object_3d_1 is deleted.
        for (int i = 1; i <= 1; i++) {
            FileUtils2.deleteRecursive(new File(resolvePath(context, "object_3d_" + i)));
        }
    }

    private static String resolvePath(Context context, String path) {
        return AssetFiles.getFilePath(context, path);
    }

    public static String getObject3DDir() {
        Context context = AppContext.get();

        String ret = resolvePath(context, "object_3d_1/");
        File occluder = new File(ret + "/mean_face_occluder.obb");

        if (!occluder.exists()) {
            clearObject3DDir(context);
            try {
                AssetFiles.copyAsset(context, "object_3d/" + "mean_face_occluder.obb", occluder);
            } catch (Throwable e) {
                // A copy failure becomes a RuntimeException and leaves no occluder, so the next
                // call tries the copy again.
                throw new RuntimeException("Cannot copy object 3d.", e);
            }
        }

        return ret;
    }
}
