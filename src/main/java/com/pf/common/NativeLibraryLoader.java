package com.pf.common;

/** Loads the app's native libraries; see {@link NativeLibraries}. */
public final class NativeLibraryLoader {
    private NativeLibraryLoader() {
    }

    public static boolean load() {
        return NativeLibraries.load();
    }
}
