package com.renvivel.ycf.kernelctrl.networkmanager.future;

import java.io.IOException;
import java.io.InputStream;

/** A task whose result can be read as a stream (a downloaded file, for unzipping). */
public interface StreamProvider {
    /** A new stream over the result; the caller closes it. */
    InputStream getInputStream() throws IOException;
}
