/*
 * Wraps one output stream in another, for example a compressing one.
 */
package com.pf.common.io;

import java.io.OutputStream;

public interface StreamWrapper {
    OutputStream wrap(OutputStream stream);
}
