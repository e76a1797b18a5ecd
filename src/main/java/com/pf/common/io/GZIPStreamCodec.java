/*
 * Singleton StreamWrapper that wraps a stream in a GZIPOutputStream and rethrows the constructor's
 * checked IOException unchecked.
 */
package com.pf.common.io;

import com.pf.common.utility.SneakyThrow;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Wrap GZIPOutputStream.
 */
public enum GZIPStreamCodec implements StreamWrapper {
    INSTANCE;

    @Override
    public OutputStream wrap(OutputStream stream) {
        try {
            // The constructor writes the gzip header at once, which is where the IOException can
            // arise.
            return new GZIPOutputStream(stream);
        } catch (IOException e) {
            SneakyThrow.sneakyThrow(e);
            // not reached; sneakyThrow rethrows e
            throw null;
        }
    }

    @Override
    public String toString() {
        return "GZIPStreamCodec";
    }
}
