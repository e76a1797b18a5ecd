package com.torletro.uma;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the UMA library: the ID files kept at the top of the external storage, and
 * stream reading and closing for the signing key asset.
 */
final class AppFiles {

    private AppFiles() {
    }

    /**
     * The named file at the top of the external storage, or null when the external storage is
     * not mounted (the caller then treats the store as unreachable).
     */
    static File getFile(String name) {
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            File dir = Environment.getExternalStorageDirectory();
            return dir == null ? null : new File(dir, name);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Reads the stream to its end; leaves closing it to the caller.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Closes c, ignoring null and any failure.
     */
    static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable ignored) {
        }
    }
}
