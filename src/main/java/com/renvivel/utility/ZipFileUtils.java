package com.renvivel.utility;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip at a fixed place in the app's cache folder (the log attachments are
 * sent from there).
 */
public final class ZipFileUtils {
    private static final String OUTPUT_NAME = "logs.zip";

    private ZipFileUtils() {
    }

    /** Where zip writes its file. */
    public static String getOutputPath(Context context) {
        return new File(context.getCacheDir(), OUTPUT_NAME).getAbsolutePath();
    }

    /**
     * Writes the files (each under its own name; missing ones are skipped) into the zip at
     * getOutputPath, replacing an earlier one. Returns that file.
     */
    public static File zip(Context context, List<File> files) throws IOException {
        final File output = new File(getOutputPath(context));
        final File parent = output.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        final byte[] buffer = new byte[8192];
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(output, false))) {
            for (File file : files) {
                if (file == null || !file.isFile()) {
                    continue;
                }
                zos.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, n);
                    }
                }
                zos.closeEntry();
            }
        }
        return output;
    }
}
