package com.torletro.youcammakeup.jniproxy;

import com.torletro.youperfect.jniproxy.NativeBuffer;
import com.torletro.youperfect.jniproxy.PicassoFaceRectVector;
import com.torletro.youperfect.jniproxy.PicassoProxy;
import com.torletro.youperfect.jniproxy.PicassoProxyJNI;
import com.torletro.youperfect.jniproxy.UIFaceRect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native fill and focus engine (library "perfect") behind the first-commit
 * com.torletro.youperfect.jniproxy.PicassoProxyJNI, which is not part of this build: the library load is skipped;
 * proxies and face-rect vectors are kept by handle in {@link NativeHeap}, a NativeBuffer is an
 * {@link ImageBufferStandIn} attached to its bitmap, a fill is always finished, and the feathered focus mask is the
 * source mask as it is.
 */
@Implements(PicassoProxyJNI.class)
public class PerfectPicassoShadow {

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("perfect") is skipped: the stand-in needs no library
    }

    @Implementation
    protected static long new_CPicassoProxy(String context) {
        return NativeHeap.newStruct();
    }

    @Implementation
    protected static void delete_CPicassoProxy(long ptr) {
        NativeHeap.delete(ptr);
    }

    @Implementation
    protected static boolean CPicassoProxy_CancelFillProcess(long ptr, PicassoProxy proxy) {
        return true;
    }

    @Implementation
    protected static int CPicassoProxy_QueryFillProgress(long ptr, PicassoProxy proxy) {
        return 100;
    }

    @Implementation
    protected static boolean CPicassoProxy_ReleaseFocusBuffers(long ptr, PicassoProxy proxy) {
        return true;
    }

    @Implementation
    protected static void CPicassoProxy_ReleaseProtectedRectangle(long ptr, PicassoProxy proxy) {
    }

    @Implementation
    protected static boolean CPicassoProxy_getSmartFocusFeatherMask(long ptr, PicassoProxy proxy, long sourcePtr,
                                                                    NativeBuffer source, long targetPtr,
                                                                    NativeBuffer target, float radius) {
        return ImageBufferStandIn.copy(sourcePtr, targetPtr, 0);
    }

    @Implementation
    protected static long new_PicassoFaceRectVector__SWIG_0() {
        return NativeHeap.newVector();
    }

    @Implementation
    protected static void delete_PicassoFaceRectVector(long ptr) {
        NativeHeap.delete(ptr);
    }

    @Implementation
    protected static void PicassoFaceRectVector_add(long ptr, PicassoFaceRectVector vector, long rectPtr,
                                                    UIFaceRect rect) {
        NativeHeap.addStruct(ptr, rectPtr);
    }

    @Implementation
    protected static long new_NativeBuffer() {
        return ImageBufferStandIn.create(0);
    }

    @Implementation
    protected static boolean NativeBuffer_attach(long ptr, NativeBuffer buffer, android.graphics.Bitmap bitmap) {
        ImageBufferStandIn standIn = ImageBufferStandIn.of(ptr);
        return standIn != null && standIn.attach(bitmap);
    }

    @Implementation
    protected static boolean NativeBuffer_detach(long ptr, NativeBuffer buffer) {
        ImageBufferStandIn standIn = ImageBufferStandIn.of(ptr);
        return standIn != null && standIn.detach();
    }

    @Implementation
    protected static void delete_NativeBuffer(long ptr) {
        ImageBufferStandIn standIn = ImageBufferStandIn.of(ptr);
        if (standIn != null) {
            standIn.release();
        }
        NativeHeap.delete(ptr);
    }
}
