package com.pf.common.utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream helpers; see {@link FileUtils2#copyStream}. */
public final class StreamUtils {
    private StreamUtils() {
    }

    /** Copies all of in to out; neither is closed. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        return FileUtils2.copyStream(in, out);
    }
}
