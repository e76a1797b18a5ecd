package com.pf.common.utility;

import java.io.File;

/** Deletes files and folders; see {@link FileUtils2#deleteRecursive(File)}. */
public final class FileHelper {
    private FileHelper() {
    }

    public static boolean deleteRecursive(File file) {
        return FileUtils2.deleteRecursive(file);
    }
}
