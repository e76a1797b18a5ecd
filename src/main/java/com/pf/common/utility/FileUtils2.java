package com.pf.common.utility;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers: recursive delete and size, stream copy, MD5 of a file, and the space of the
 * device's storages.
 */
public final class FileUtils2 {
    private static final String TAG = "FileUtils2";

    private FileUtils2() {
    }

    /** Deletes the file, or the folder with all it holds; false if anything is left. */
    public static boolean deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        boolean ok = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    ok &= deleteRecursive(child);
                }
            }
        }
        return file.delete() && ok;
    }

    /** Deletes what the folder holds and keeps the folder. */
    public static void cleanDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
    }

    /** Empties each folder given (null ones are skipped). */
    public static void deleteDirectories(File... directories) {
        for (File directory : directories) {
            if (directory != null) {
                cleanDirectory(directory);
            }
        }
    }

    /** The bytes of all files under the folder (or of the file). */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** Copies all of in to out; neither is closed. */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    /** The MD5 of the file's content as 32 lower-case hex digits; "" if it cannot be read. */
    public static String getMd5String(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.w(TAG, "getMd5String " + path, e);
            return "";
        }
    }

    /** The file path behind a file or MediaStore Uri, or null. */
    public static String getPath(Context context, Uri uri) {
        return UriUtils.getFilePath(context, uri);
    }

    // storage space

    private static long available(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes();
    }

    private static long total(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        StatFs stat = new StatFs(dir.getPath());
        return stat.getTotalBytes();
    }

    private static File sdCard() {
        // A removable card is the second external files folder, when the device has one.
        File[] dirs = com.pf.common.AppContext.get().getExternalFilesDirs(null);
        return dirs != null && dirs.length > 1 ? dirs[1] : null;
    }

    public static long getExternalUsableSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    public static long getExternalAvailableBytes() {
        return available(Environment.getExternalStorageDirectory());
    }

    public static long getExternalTotalBytes() {
        return total(Environment.getExternalStorageDirectory());
    }

    public static long getInternalAvailableBytes() {
        return available(Environment.getDataDirectory());
    }

    public static long getInternalTotalBytes() {
        return total(Environment.getDataDirectory());
    }

    public static long getSdAvailableBytes() {
        return available(sdCard());
    }

    public static long getSdTotalBytes() {
        return total(sdCard());
    }
}
