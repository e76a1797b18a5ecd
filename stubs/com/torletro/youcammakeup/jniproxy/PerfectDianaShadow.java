package com.torletro.youcammakeup.jniproxy;

import com.torletro.youperfect.jniproxy.DianaProxy;
import com.torletro.youperfect.jniproxy.DianaProxyJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native image session engine (library "perfect") behind the first-commit
 * com.torletro.youperfect.jniproxy.DianaProxyJNI, which is not part of this build: the library load is skipped; a
 * proxy is a struct kept by handle in {@link NativeHeap} and takes and releases each image it is given.
 */
@Implements(DianaProxyJNI.class)
public class PerfectDianaShadow {

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("perfect") is skipped: the stand-in needs no library
    }

    @Implementation
    protected static long new_CDianaProxy(String context) {
        return NativeHeap.newStruct();
    }

    @Implementation
    protected static void delete_CDianaProxy(long ptr) {
        NativeHeap.delete(ptr);
    }

    @Implementation
    protected static boolean CDianaProxy_SetImage(long ptr, DianaProxy proxy, int imageId) {
        return true;
    }

    @Implementation
    protected static boolean CDianaProxy_ReleaseImage(long ptr, DianaProxy proxy, int imageId) {
        return true;
    }
}
