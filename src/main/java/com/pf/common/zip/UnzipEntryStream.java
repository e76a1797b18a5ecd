/*
 * Reads one named entry of a ZipFile as an InputStream. When the entry records a CRC, the bytes
 * read are checked against it once the stream reports end of data. Each read overload forwards to
 * the inner stream and passes its result through verifyCrc, which throws ZipException on a
 * mismatch. open picks either a plain instance or a subclass that also closes the ZipFile when the
 * stream is closed.
 */
package com.pf.common.zip;

import com.pf.common.io.IO;
import com.pf.common.objects.ObjectUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 从zip读取某个文件的输入流.
 */
public class UnzipEntryStream extends InputStream {
    /**
     * ZipEntry.getCrc returns -1 when the CRC is unknown; in that case the inner stream is used
     * without a checksum wrapper.
     */
    public final static long CRC_NULL = -1L;
    /**
     * The stream usually is a CheckedInputStream.
     */
    protected InputStream stream;
    private final String entryName;
    private final long crc;

    public static UnzipEntryStream open(ZipFile zip, String entryName) throws IOException {
        return UnzipEntryStream.open(zip, entryName, false);
    }

    /**
     * @param autoClose true to auto close ZipFile
     */
    public static UnzipEntryStream open(ZipFile zip, String entryName, boolean autoClose) throws IOException {
        if (autoClose) {
            return new OwningUnzipEntryStream(zip, entryName);

        } else {
            return new UnzipEntryStream(zip, entryName);
        }
    }

    private UnzipEntryStream(ZipFile zip, String entryName) throws IOException {
        final ZipEntry entry = zip.getEntry(entryName);

        // A missing entry fails at once with ZipException naming the entry.
        if (entry == null) {
            throw new ZipException(entryName + " entry does not exist.");
        }

        final InputStream stream = ObjectUtils.requireNonNull(zip.getInputStream(entry), "FATAL: zip.getInputStream(entry) == null.");
        this.entryName = entryName;
        this.crc = entry.getCrc();
        // The stream is wrapped only when a CRC exists, which keeps the cast in verifyCrc valid,
        // because that cast is reached only when crc != CRC_NULL.
        this.stream = (crc != CRC_NULL) ? new CheckedInputStream(stream, new CRC32()) : stream;
    }

    @Override
    public int read() throws IOException {
        final int read = stream.read();
        return verifyCrc(read);
    }

    @Override
    public int read(byte[] b) throws IOException {
        final int read = stream.read(b);
        return verifyCrc(read);
    }

    @Override
    public int read(byte[] b, int offset, int count) throws IOException {
        final int read = stream.read(b, offset, count);
        return verifyCrc(read);
    }

    @Override
    public void close() throws IOException {
        // The null check turns a second close into a no-op.
        if (stream != null) {
            IO.closeQuietly((Closeable) stream);
            stream = null;
        }
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    public long getCrc() {
        return crc;
    }

    private int verifyCrc(int read) throws ZipException {
        // Checked only when read returns a negative value (end of stream), so the whole entry must
        // be read before a mismatch can show; a stream closed early is never checked.
        if (read < 0 && crc != CRC_NULL) {
            long streamCrc = ((CheckedInputStream)stream).getChecksum().getValue();
            if (crc != streamCrc) {
                throw new ZipException("CRC mismatch. " + this);
            }
        }

        return read;
    }

    @Override
    public String toString() {
        // (int)crc keeps the low 32 bits, so a CRC of 0xCAFEBABE prints as CAFEBABE, and CRC_NULL
        // prints as FFFFFFFF.
        return "UnzipEntryStream [entryName='" + entryName + "', crc32=" + String.format(Locale.US, "%08X", (int)crc) + "]";
    }

    private static class OwningUnzipEntryStream extends UnzipEntryStream {
        private final ZipFile zip;

        private OwningUnzipEntryStream(ZipFile zip, String entryName) throws IOException {
            super(zip, entryName);
            this.zip = zip;
        }

        @Override
        public void close() throws IOException {
            // The ZipFile is closed only on the first close, together with the entry stream.
            if (stream != null) {
                IO.closeQuietly((Closeable) stream);
                stream = null;
                zip.close();
            }
        }
    }
}
