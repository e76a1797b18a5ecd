package com.ads;

/**
 * What the app knows about its ad sources on this device; AdSourceCodec.initSourceState fills it in.
 */
public class AdSettings2 {
    /**
     * The Facebook app is installed.
     */
    protected static boolean isFacebookInstalled;
    /**
     * The app runs under another package name than its own.
     */
    protected static boolean isRepackaged;
    protected static boolean debugBuild;
}
