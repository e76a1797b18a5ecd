package com.pf.common.android;

import android.os.Build;
import android.os.Environment;

import com.pf.common.AppContext;

import java.io.File;

/** Where the app stores things, and whether shared storage is scoped (Android 10 and later). */
public final class StorageDirs {
    private StorageDirs() {
    }

    /** Scoped storage: from Android 10 on, unless the app runs with legacy external storage. */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }

    /** The folder of the app's shared preferences files. */
    public static File getPrefDir() {
        return new File(AppContext.get().getApplicationInfo().dataDir, "shared_prefs");
    }

    /** The shared preferences files of the app; empty when there are none. */
    public static File[] getPrefDirs() {
        File[] files = getPrefDir().listFiles();
        return files != null ? files : new File[0];
    }
}
