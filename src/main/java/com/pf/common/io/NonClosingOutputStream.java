/*
 * Forwards writes and flushes to the wrapped stream, but close() leaves it open.
 */
package com.pf.common.io;

import java.io.OutputStream;

public class NonClosingOutputStream extends DelegatingOutputStream.WrappingOutputStream {
    public NonClosingOutputStream(OutputStream target) {
        super(target);
    }

    @Override
    public final void close() {
    }
}
