package com.pf.common.zip;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.pf.common.io.IO;
import com.pf.common.io.TransactionalFileOutputStream;

import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Extracts a ZIP entry to a destination file with verification.
 */
public final class ZipEntryExtractor {

    /**
     * Extract entryName from zipFile to target file.
     * Verify the extracted file with the entry's crc (if exist) and
     * will raise ZipException if failure happens.
     * <p>
     * {@code zipFile} wont be closed.
     */
    @SneakyThrows
    static public void extractVerified(ZipFile zipFile, String entryName, final File targetFile) {

        // Both streams start as null so the finally block closes only what was opened before a
        // failure.
        ZipEntryStream unzipEntryStream = null;
        TransactionalFileOutputStream tfos = null;

        try {

            unzipEntryStream = ZipEntryStream.open(zipFile, entryName);
            tfos = new TransactionalFileOutputStream(targetFile);

            // A value of -1 means the entry records no CRC, and then no verifier is installed.
            final long crc = unzipEntryStream.getCrc();
            if (crc != -1) {
                tfos.setVerifier(new TransactionalFileOutputStream.FileVerifier() {
                    @Override
                    public void verify(File file) throws IOException {
                        HashCode hash = Files.hash(file, Hashing.crc32());
                        // Both sides are compared as 32-bit ints, so a CRC stored as the long
                        // 0xFFFFFFFF matches the int -1.
                        if (hash.asInt() != (int) crc) {
                            throw new ZipException("CRC mismatch. The disk is bad.");
                        }
                    }
                });
            }

            // false leaves the entry stream open; the finally block closes it.
            IO.copyAndClose(unzipEntryStream, tfos, /*copyAndCloseInput=*/false);

            // Reached only when the whole copy finished without throwing.
            tfos.setTransactionSuccessful();
        } finally {
            // The entry stream is closed before the output stream.
            IO.closeQuietly(unzipEntryStream);
            if (tfos != null) {
                // Unlike the entry stream, this close is not quiet, so its exceptions propagate.
                tfos.close();
            }
        }
    }

}
