package com.renvivel.utility;

import android.content.Context;
import android.os.Environment;

import com.pf.common.utility.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Camera helpers of the community pages. */
public final class CameraUtils {
    private static final String TAG = "CameraUtils";

    private CameraUtils() {
    }

    /**
     * A new file path for a photo the camera app writes (MediaStore.EXTRA_OUTPUT): a time-stamped
     * JPEG in the app's external pictures folder (the internal files folder when there is no
     * external storage). The file itself is not created.
     */
    public static String createCapturePath(Context context) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.i(TAG, "cannot create " + folder);
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(folder, "IMG_" + stamp + ".jpg").getAbsolutePath();
    }
}
