/*
 * Native bindings for a proxy built from a string into a long handle; SetImage and ReleaseImage
 * take that handle with its wrapper and an int, and return a boolean.
 */
package com.torletro.youperfect.jniproxy;

public class DianaProxyJNI {
    public static final native boolean CDianaProxy_ReleaseImage(long proxyPtr, DianaProxy dianaProxy, int value);

    public static final native boolean CDianaProxy_SetImage(long proxyPtr, DianaProxy dianaProxy, int value);

    public static final native void delete_CDianaProxy(long proxyPtr);

    public static final native long new_CDianaProxy(String str);

    static {
        // Runs at class initialization, before any native method here is first called; a failed
        // load prints the error and ends the process with status 1.
        try {
            System.loadLibrary("perfect");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("JNI error: " + e);
            System.exit(1);
        }
    }
}
