package com.pf.common.zip;

import com.pf.common.io.IO;
import com.pf.common.objects.ObjectHelper;

import lombok.SneakyThrows;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * crc will be checked and throw exception if mismatched.
 * <p>
 * The most common usage is extract the zip entry to file and verify.
 *
 */
public class ZipEntryStream extends InputStream {

	/**
	 * Open a single unzip entry, you must provide the original zip file so
	 * user have to close it after this entry is fully consumed.
	 *
	 * The result input stream is NOT buffered, so usually you should wrap
	 * this inputstream inside to buffered input stream for speed.
	 */
	static public ZipEntryStream open(ZipFile zipFile, String entryName) {
		// Non-owning: closing the returned stream leaves zipFile open.
		return ZipEntryStream.openEntry(zipFile, entryName, false /* owning */);
	}

	/**
	 * If owning is true, then this zip entry stream will take ownership on
	 * the input zip file, thus user don't need to worry about the zip closing;
	 */
	static public ZipEntryStream openEntry(
			ZipFile zipFile, String entryName, boolean owning) {

		ZipEntryStream stream = null;
		if (owning) {
			try {
				stream = new OwningZipEntryStream(zipFile, entryName);
			} catch (Throwable t) {
				// Ownership was handed over, so the zip file is closed here when the entry cannot be opened.
				try {
					zipFile.close();
				} catch (IOException ignored) {
				}
				throw t;
			}
		} else {
			stream = new ZipEntryStream(zipFile, entryName);
		}

		return stream;
	}

	/**
	 * Protected so OwningZipEntryStream can close and clear it. It is null after close.
	 */
	protected InputStream stream;
	private final String entryName;
	private final long crc;

	@SneakyThrows
	private ZipEntryStream(ZipFile zipFile, String entryName) {

		ZipEntry entry = zipFile.getEntry(entryName);
		// Thrown without a throws clause through @SneakyThrows.
		if (entry == null) {
			throw new ZipException(entryName + " entry does not exist.");
		}

		InputStream is = zipFile.getInputStream(entry);
		ObjectHelper.checkNotNullWithMessage(is, "FATAL: zip.getInputStream(entry) == null.");

		this.entryName = entryName;
		this.crc = entry.getCrc();

		// The stream is wrapped only when a CRC exists. verifyCrc casts to CheckedInputStream only
		// under the same condition, so the two checks must stay in step.
		if (this.crc == -1) {
			this.stream = is;
		} else {
			// Add this into CRC stream so we can verify later on.
			this.stream = new CheckedInputStream(is, new CRC32());
		}
	}

	@Override
	public int available() throws IOException {
		return stream.available();
	}

	public long getCrc() {
		return crc;
	}

	@Override
	public void close() throws IOException {
		if (stream != null) {
			IO.closeQuietly(stream);
			// Clearing the field makes a second close do nothing.
			stream = null;
		}
	}

	@Override
	public int read() throws IOException {
		// The value -1 is never an valid crc32 value (since it's larger than MAX_INT).
		int c = stream.read();
		// A negative result means end of stream. By then every byte of the entry has gone through
		// the checksum.
		verifyCrc(c);

		return c;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int n = stream.read(buffer);
		verifyCrc(n);

		return n;
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {

		int n = stream.read(buffer, byteOffset, byteCount);
		verifyCrc(n);

		return n;
	}

	/**
	 * The check runs only on a read that returns a negative value, so a mismatch surfaces after
	 * all data has been handed out. A caller that stops early gets no check.
	 */
	private int verifyCrc(int value) throws ZipException {

		if (value < 0
				&& crc != -1
				&& crc != ((CheckedInputStream) stream).getChecksum().getValue()) {

			String errorMsg = "CRC mismatch. " + this;
			throw new ZipException(errorMsg);
		}

		return value;
	}

	@Override
	public String toString() {
		// The int cast drops the high bits for %08X. For example, 0xCAFEBABE prints as CAFEBABE.
		return "UnzipEntryStream [entryName='" + entryName
				+ "', crc32=" + String.format(Locale.US, "%08X", (int) crc) + "]";
	}

	static private class OwningZipEntryStream extends ZipEntryStream {

		private final ZipFile zipFile;

		@Override
		public void close() throws IOException {
			// The zip file is closed only on the first close, because later calls see stream ==
			// null.
			if (stream != null) {
				IO.closeQuietly(stream);
				stream = null;
				zipFile.close();
			}
		}

		private OwningZipEntryStream(ZipFile zipFile, String entryName) {
			// If the entry lookup in super throws, this constructor does not close zipFile.
			super(zipFile, entryName);
			this.zipFile = zipFile;
		}
	}
}
