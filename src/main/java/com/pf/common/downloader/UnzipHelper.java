/*
 * Extracts zip archives to disk, starting from a download future, a file or a raw stream.
 * unzipAsync and unzipFile both end in unzipStream, which extracts into a sibling "_temp"
 * directory, renames it into place, and on any failure deletes both directories before rethrowing
 * through SneakyThrow. unzipTo extracts straight into the destination instead and reports failure
 * by returning null. Both paths share extractEntries, which rejects entries whose canonical path
 * leaves the target and writes each file through a TransactionalFileOutputStream with an optional
 * CRC check.
 */
package com.pf.common.downloader;

import com.google.common.base.Function;
import com.google.common.hash.Hashing;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.io.IO;
import com.pf.common.io.TransactionalFileOutputStream;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.Log;
import com.pf.common.utility.SneakyThrow;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * An enum with no constants, so it cannot be instantiated and only holds static methods.
 */
public enum UnzipHelper {
    ;

    // Adds a .nomedia file to the directory.
    private static void createNoMediaFile(File dir) {
        // A failure to create the file is only logged and does not stop extraction.
        File f = new File(dir, ".nomedia");
        if (!f.exists()) {
            try {
                if (!f.createNewFile()) {
                    throw new IOException("createNewFile() failed.");
                }
            } catch (Throwable e) {
                Log.w("UnzipHelper", "Failed to create file " + f.getAbsolutePath(), e);
            }
        }
    }

    /**
     * Unzips the downloaded file into the target directory asynchronously.
     *
     * @param downloadFuture future of the downloaded zip file
     */
    public static ListenableFuture<File> unzipAsync(
            ListenableFuture<File> downloadFuture,
            final File targetDir,
            Executor executor) {

        // Unzipping runs on the given executor once the download succeeds; a failed download
        // future passes its failure on and skips unzipping.
        return Futures.transform(
                downloadFuture,
                new Function<File, File>() {
                    @Override
                    public File apply(File srcZip) {
                        long startTime = System.nanoTime();
                        unzipFile(srcZip, targetDir);
                        return targetDir;
                    }
                },
                executor);

    }

    public static void unzipFile(File srcZip, File targetDir) {
        // Any failure, including a missing source file, is passed to SneakyThrow.sneakyThrow
        // instead of being declared.
        try (FileInputStream fis = new FileInputStream(srcZip)) {
            unzipStream(fis, targetDir);
        } catch (Throwable e) {
            SneakyThrow.sneakyThrow(e);
        }
    }

    public static void unzipStream(InputStream in, File targetDir) {
        //The extracted files will be located in the temporary path. After all the files are extracted, then rename it.
        File tempDir = new File(targetDir.getAbsolutePath() + "_temp");
        tempDir.mkdirs(); 
        createNoMediaFile(tempDir);

        try (
                BufferedInputStream bufIS = new BufferedInputStream(in);
                ZipInputStream zis = new ZipInputStream(bufIS)) {
            extractEntries(zis, tempDir);

            // The rename happens only after every entry has been extracted, so targetDir appears
            // only once extraction has completed.
            if (!tempDir.renameTo(targetDir)) {
                throw new IOException("Can't rename src=\"" + tempDir + "\" to dst=\"" + targetDir + "\"");
            }
        } catch (Throwable e) {
            // Cleanup removes both the staging directory and targetDir before the error is
            // rethrown, so no partial output is left.
            FileUtils2.deleteRecursive(tempDir);
            FileUtils2.deleteRecursive(targetDir);
            SneakyThrow.sneakyThrow(e);
        }
    }

    private static void extractEntries(ZipInputStream zis, File targetDir) throws IOException {
        ZipEntry zipEntry;
        while ((zipEntry = zis.getNextEntry()) != null) {
            String fileName = zipEntry.getName();
            // Reject entries that resolve outside the target directory.
            File dstFile = new File(targetDir, fileName);
            // Canonical paths resolve ".." segments, so an entry ../x under /t becomes /x and is
            // rejected; the separator suffix also stops /t2/x from passing as inside /t.
            String filePath = dstFile.getCanonicalPath();
            String targetPath = targetDir.getCanonicalPath();
            if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
                throw new SecurityException("zip file contains unsafe unzipping patterns, dstFile canonicalPath=" + filePath);
            }

            if (zipEntry.isDirectory()) {
                dstFile.mkdirs();
            } else {
                // Parent directories are created here as well, because a zip may list a file
                // before its directory entry, or without one.
                File dstFolder = dstFile.getParentFile();
                if (!dstFolder.isDirectory() && !dstFolder.mkdirs()) {
                    throw new IOException("mkdirs() failed at " + dstFolder);
                }

                extractEntry(zis, dstFile, zipEntry.getCrc());
            }
        }
    }

    private static void extractEntry(final ZipInputStream zis, File dstFile, final long crcValue)
            throws IOException {
        try (TransactionalFileOutputStream tos = new TransactionalFileOutputStream(dstFile)) {
            // getCrc returns -1 when an entry's CRC is unknown, and in that case no verifier is
            // set.
            if (crcValue != -1L) {
                tos.setVerifier(new TransactionalFileOutputStream.FileVerifier() {
                    @Override
                    public void verify(File file) throws IOException {
                        // Only the low 32 bits are compared, which is all a CRC-32 value holds.
                        int crcVerified = Files.hash(file, Hashing.crc32()).asInt();
                        if (crcVerified != (int) crcValue) {
                            throw new ZipException("CRC mismatch. The disk is bad.");
                        }
                    }
                });
            }

            ByteStreams.copy(zis, tos);
            // Marked successful only after the whole entry has been copied; an exception during
            // the copy skips this call.
            tos.setTransactionSuccessful();
        } finally {
            // closeEntry runs in finally, wrapped as a Closeable for IO.closeQuietly, so the entry
            // is closed even when writing fails.
            IO.closeQuietly(new Closeable() {
                @Override
                public void close() throws IOException {
                    zis.closeEntry();
                }
            });
        }
    }

    // Returns null if unzipping fails.
    public static File unzipTo(File toDestDir, File srcFile) {
        // There is no staging directory or cleanup here, so a failure can leave some entries
        // already extracted in toDestDir.
        if (!toDestDir.exists()) toDestDir.mkdirs();

        try (
                InputStream fis = new FileInputStream(srcFile);
                BufferedInputStream bis = new BufferedInputStream(fis);
                ZipInputStream zis = new ZipInputStream(bis)
        ) {
            extractEntries(zis, toDestDir);
        } catch (Throwable e) {
            Log.e("UnzipHelper", "Exception: ", e);
            // Every error, including the SecurityException for an unsafe path, is logged and
            // turned into a null return.
            return null;
        }

        return toDestDir;
    }
}
