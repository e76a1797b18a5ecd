/*
 * Extracts a zip archive into a directory, and builds a zip archive from a directory tree. Both
 * methods log or swallow failures and return null instead of throwing, so callers test the result
 * for null. unzip reads the entries in order, checks that each resolved path stays inside the
 * destination, creates directories, and streams file bodies through one buffer. zip opens the
 * output and hands off to the recursive addFolderToZip, which names each entry by adding a folder
 * prefix to the file's path relative to the root. On success each method returns the directory or
 * archive it was given.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.download;

import com.google.common.base.Joiner;
import com.pf.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

    /**
     * Returns dstDir once every entry is extracted, or null if the archive cannot be opened or any
     * entry fails. Entries written before a failure stay on disk.
     */
    public static File unzip(final File dstDir, final File zipFile) {
        dstDir.mkdirs();

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(zipFile);
        } catch (FileNotFoundException e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("Exception: ", e)));
            return null;
        }
        BufferedInputStream bis = new BufferedInputStream(fis);
        ZipInputStream zis = new ZipInputStream(bis);
        ZipEntry entry = null;
        // One 1 MiB buffer is reused for every entry in the archive.
        byte[] buffer = new byte[1024 * 1024];
        try {
            while ((entry = zis.getNextEntry()) != null) {
                String filename = entry.getName();
                final File dstFile = new File(dstDir, filename);
                Log.d("BC_LOG", Joiner.on("").useForNull("null")
                        .join(Arrays.asList("Extracting file: ", dstFile.getAbsolutePath())));
                // Canonical paths resolve ".." and symbolic links. An entry named "../x" under
                // dstDir /data/out becomes /data/x, fails both tests below, and the thrown
                // Throwable aborts the whole extraction.
                String canonicalPath = dstFile.getCanonicalPath();
                String dstDirPath = dstDir.getCanonicalPath();
                // Entries must resolve to the destination directory or a path inside it.
                if (!canonicalPath.equals(dstDirPath) && !canonicalPath.startsWith(dstDirPath + File.separator)) {
                    throw new Throwable("zip file contains unsafe unzipping patterns, dstFile canonicalPath=" + canonicalPath);
                }

                if (entry.isDirectory()) {
                    dstFile.mkdirs();
                    continue;
                }
                // An archive need not list a file's directories before the file, so the parent is
                // created here when no earlier entry made it.
                if (!dstFile.getParentFile().exists()) {
                    dstFile.getParentFile().mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(dstFile);
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    int size = 0;
                    // Here -1 marks the end of the current entry, not the end of the archive.
                    while ((size = zis.read(buffer)) != -1) {
                        bos.write(buffer, 0, size);
                    }
                    bos.flush();
                    bos.close();
                } finally {
                    fos.close();
                }
                zis.closeEntry();
            }
        } catch (Throwable e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("Exception: ", e)));
            return null;
        } finally {
            try {
                zis.close();
                bis.close();
                fis.close();
            } catch (IOException e) {
                Log.i("BC_LOG", "Failed to close file");
            }
        }
        return dstDir;
    }

    /**
     * A null subFolderEntry becomes "content/", and a slash is added when one is missing, so "res"
     * becomes "res/". Returns zipFile, or null on any exception.
     */
    public static File zip(final File zipFile, final File folderToBeZip, String subFolderEntry) {
        if (subFolderEntry == null) {
            subFolderEntry = "content/";
        } else if (!subFolderEntry.endsWith("/")) {
            subFolderEntry += "/";
        }
        ZipOutputStream zos = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(fos);
            addFolderToZip(zos, folderToBeZip, folderToBeZip.getAbsolutePath(), subFolderEntry);
            // Closing here finishes the archive, and setting zos to null stops the finally block
            // from closing it a second time.
            zos.close();
            zos = null;
        } catch (Exception e) {
            return null;
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return zipFile;
    }

    /**
     * rootPath is the absolute path of the top folder and stays the same through the recursion.
     * With root /a, the file /a/b/c.txt becomes the entry subFolderEntry + "b/c.txt". A file that
     * fails to read is skipped and the others are still added. Empty directories produce no entry.
     */
    private static void addFolderToZip(final ZipOutputStream zos, final File folder, final String rootPath,
                                       final String subFolderEntry) {
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                addFolderToZip(zos, file, rootPath, subFolderEntry);
            } else {
                try {
                    byte[] buffer = new byte[1024];
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        zos.putNextEntry(new ZipEntry(subFolderEntry
                                + file.getAbsolutePath().substring(rootPath.length() + 1)));
                        int length;
                        while ((length = fis.read(buffer)) > 0) {
                            zos.write(buffer, 0, length);
                        }
                        zos.closeEntry();
                    } finally {
                        fis.close();
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }
}
