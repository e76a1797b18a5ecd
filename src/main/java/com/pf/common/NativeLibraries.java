package com.pf.common;

import com.pf.common.utility.Log;

import java.util.List;

/**
 * Loads, once, the native libraries named to {@link AppContext#init}. A library that the device
 * cannot load is logged, and the load reports false.
 */
public final class NativeLibraries {
    private static Boolean loaded;

    private NativeLibraries() {
    }

    public static synchronized boolean load() {
        if (loaded == null) {
            boolean ok = true;
            List<String> libraries = InitLists.getLists();
            if (libraries != null) {
                for (String library : libraries) {
                    try {
                        System.loadLibrary(library);
                    } catch (UnsatisfiedLinkError | SecurityException e) {
                        Log.w("NativeLibraries", "cannot load " + library, e);
                        ok = false;
                    }
                }
            }
            loaded = ok;
        }
        return loaded;
    }
}
