/*
 * Native bindings for a proxy object, a vector of face rects and a buffer type that works with an
 * Android Bitmap. Each call takes a long handle together with its wrapper object, new_ calls
 * return handles, and delete_ calls take only a handle.
 */
package com.torletro.youperfect.jniproxy;

public class PicassoProxyJNI {
    public static final native boolean CPicassoProxy_CancelFillProcess(long proxyPtr, PicassoProxy picassoProxy);

    public static final native int CPicassoProxy_QueryFillProgress(long proxyPtr, PicassoProxy picassoProxy);

    public static final native boolean CPicassoProxy_ReleaseFocusBuffers(long proxyPtr, PicassoProxy picassoProxy);

    public static final native void CPicassoProxy_ReleaseProtectedRectangle(long proxyPtr, PicassoProxy picassoProxy);

    /**
     * Takes two buffers, each as a handle plus wrapper, and a float; buffers come from
     * new_NativeBuffer and get a Bitmap through NativeBuffer_attach.
     */
    public static final native boolean CPicassoProxy_getSmartFocusFeatherMask(long proxyPtr, PicassoProxy picassoProxy, long firstBufferPtr, NativeBuffer firstBuffer, long secondBufferPtr, NativeBuffer secondBuffer, float value);

    public static final native void PicassoFaceRectVector_add(long vectorPtr, PicassoFaceRectVector picassoFaceRectVector, long rectPtr, UIFaceRect faceRect);

    public static final native void delete_CPicassoProxy(long proxyPtr);

    public static final native void delete_PicassoFaceRectVector(long vectorPtr);

    public static final native long new_PicassoFaceRectVector__SWIG_0();

    static {
        // Class initialization runs this load before the first native call, and that includes the
        // constructors declared below it; on failure the process exits with status 1.
        try {
            System.loadLibrary("perfect");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("JNI error: " + e);
            System.exit(1);
        }
    }

    public static final native long new_CPicassoProxy(String context);

    public static final native long new_NativeBuffer();

    /**
     * Both attach and detach return a boolean; detach takes no Bitmap, only the buffer's handle
     * and wrapper.
     */
    public static final native boolean NativeBuffer_attach(long bufferPtr, NativeBuffer buffer, android.graphics.Bitmap bitmap);

    public static final native boolean NativeBuffer_detach(long bufferPtr, NativeBuffer buffer);

    public static final native void delete_NativeBuffer(long bufferPtr);
}
