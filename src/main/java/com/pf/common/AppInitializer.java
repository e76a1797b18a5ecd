package com.pf.common;

/** The start-up work that native code needs: its libraries loaded, once. */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static boolean initialize() {
        return NativeLibraries.load();
    }
}
