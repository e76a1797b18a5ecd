/*
 * Copies one zip entry into a file and checks the CRC twice. UnzipEntryStream checks the bytes as
 * they are read, and when a CRC exists, a verifier also hashes the written file with CRC32.
 * setTransactionSuccessful is reached only after a full copy, so any exception skips it before the
 * output is closed.
 */
package com.pf.common.zip;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.pf.common.io.IO;
import com.pf.common.io.TransactionalFileOutputStream;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class ZipExtractor {

	public static void extractVerified(ZipFile zip, String entry, File output) throws IOException {
		UnzipEntryStream stream = null;
		TransactionalFileOutputStream fileOutput = null;

		try {
			// Open the input stream
			stream = UnzipEntryStream.open(zip, entry);

			// Open the output stream
			fileOutput = new TransactionalFileOutputStream(output);

			final long crc = stream.getCrc();
			if (crc != UnzipEntryStream.CRC_NULL) {
				fileOutput.setVerifier(new TransactionalFileOutputStream.FileVerifier() {
					@Override
					public void verify(File file) throws IOException {
						int encryptCrc = Files.hash(file, Hashing.crc32()).asInt();
						// Both sides are compared as 32-bit ints, since asInt and (int)crc each
						// hold the low 32 bits of the checksum.
						if (encryptCrc != (int)crc) {
							throw new ZipException("CRC mismatch. The disk is bad.");
						}
					}
				});
			}

			IO.copyAndClose(stream, fileOutput, false);

			fileOutput.setTransactionSuccessful();

		} finally {
			IO.closeQuietly((Closeable) stream);

			if (fileOutput != null) {
				fileOutput.close();
			}
		}
	}

}
