/*
 * Forwards every write and flush to the stream that the subclass's delegate() returns, asking for
 * it afresh on each call; WrappingOutputStream always returns one fixed stream.
 */
package com.pf.common.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A base class for OutputStream whose all method invocations are delegated to other OutputStream returned by delegate method.
 */
public abstract class DelegatingOutputStream extends OutputStream {
    @Override
    public void flush() throws IOException {
        delegate().flush();
    }

    @Override
    public void write(byte[] b) throws IOException {
        delegate().write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        delegate().write(b, off, len);
    }

    @Override
    public void write(int b) throws IOException {
        delegate().write(b);
    }

    /**
     * Called once per operation, so it may return different streams over time. close() is not
     * forwarded: the inherited OutputStream.close does nothing.
     */
    protected abstract OutputStream delegate();

    public static class WrappingOutputStream extends DelegatingOutputStream {
        private final OutputStream target;

        public WrappingOutputStream(OutputStream target) {
            this.target = target;
        }

        @Override
        protected OutputStream delegate() {
            return target;
        }
    }
}
