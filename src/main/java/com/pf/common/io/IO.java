package com.pf.common.io;

import android.text.TextUtils;

import com.pf.common.objects.Charsets;
import com.pf.common.utility.Log;
import com.pf.common.utility.SneakyThrow;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;

import lombok.SneakyThrows;

/**
 * Utility class for input/output related functions& constants - like closing some Closable objects quietly etc.
 */
public enum IO {
    /**
     * The enum has no constants, so it cannot be instantiated and only its static methods are
     * used.
     */
    ;

    /**
     * Close a Closeable instance without throwing any exceptions.
     *
     * @param closeable Closeable instance to close.
     * @return true if closed successfully.
     */
    public static boolean closeQuietly(Closeable closeable) {
        // A null closeable counts as closed and returns true.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                // Any Throwable, including Errors, is logged and reported as false instead of
                // propagating.
                Log.e("IO", "closeNoThrow", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Close Closeable instances without throwing any exceptions.
     *
     * @param closeables Closeable instances to close.
     * @return true if all closed successfully.
     */
    public static boolean closeAllQuietly(Iterable<? extends Closeable> closeables) {
        boolean allClosed = true;
        // A null iterable throws NullPointerException. Null elements are skipped by closeQuietly.
        for (Closeable closeable : closeables) {
            // The non-short-circuit &= keeps closing the remaining elements after one fails.
            allClosed &= closeQuietly(closeable);
        }
        return allClosed;
    }

    public static boolean closeAllArrayQuietly(Closeable... closeables) {
        return closeAllQuietly(Arrays.asList(closeables));
    }

    /**
     * Copy bytes from InputStream to OutputStream and close both streams.
     */
    public static boolean copy(InputStream input, OutputStream output) {
        return copyAndClose(input, output, true);
    }

    /**
     * Copy bytes from InputStream to OutputStream.
     *
     * @param closeStreams true if closes streams with closeQuietly(...).
     * @return true if copy success; I/O errors on copying are rethrown.
     */
    public static boolean copyAndClose(InputStream input, OutputStream output, boolean closeStreams) {
        try {
            // The buffer holds 8 * 1024 = 8192 bytes.
            byte[] buffer = new byte[8 * 1024];
            int n;
            // read returns -1 only at end of stream. A return of 0 just writes nothing and loops
            // again.
            while ((n = input.read(buffer, 0, buffer.length)) >= 0) {
                output.write(buffer, 0, n);
            }
            // This method only ever returns true. Any failure is rethrown, never reported as
            // false.
            return true;
        } catch (Throwable e) {
            SneakyThrow.sneakyThrow(e);
            // not reached; sneakyThrow rethrows e
            throw null;
        } finally {
            // The streams are closed even when copying threw, before the exception leaves the
            // method.
            if (closeStreams) {
                closeAllArrayQuietly(input, output);
            }
        }
    }

    public static String withTrailingSlash(String path) {
        // null and "" both give "". For example, "a/b" becomes "a/b/" and "a/b/" is returned
        // unchanged.
        if (TextUtils.isEmpty(path)) {
            path = "";
        } else if (path.endsWith("/")) {
            // ignore; no need to do anything.
        } else {
            path += "/";
        }
        return path;
    }

    public static WritableByteChannel toChannel(OutputStream stream) {
        // File streams expose their own channel. Any other stream gets an adapter channel from
        // Channels.
        if (stream instanceof FileOutputStream) {
            return ((FileOutputStream) stream).getChannel();
        } else {
            return Channels.newChannel(stream);
        }
    }

    public static InputStreamReader toReader(InputStream stream) {
        // Input is always decoded as UTF-8, whatever the platform default charset is.
        return new InputStreamReader(stream, Charsets.UTF_8);
    }

    /**
     * Writes entire buffer(all remaining bytes) to writableByteChannel, disallowing partial write. Throws IOException if
     * not all bytes could be written.
     *
     * @return total number of bytes written.
     */
    @SneakyThrows
    public static int writeFully(WritableByteChannel writableByteChannel, ByteBuffer buffer) {
        int startingPosition = buffer.position();
        // A write that returns 0 ends the loop, so a channel that accepts nothing cannot cause
        // endless spinning.
        while (buffer.remaining() > 0 && writableByteChannel.write(buffer) > 0) {
            // keep writing until the buffer is drained or the channel stops accepting bytes.
        }
        if (buffer.remaining() > 0) {
            // @SneakyThrows lets this checked exception escape even though it is not declared.
            throw new IOException("Could not write all bytes.");
        }
        // For example, a start position of 10 and an end position of 110 returns 100.
        return buffer.position() - startingPosition;
    }
}
