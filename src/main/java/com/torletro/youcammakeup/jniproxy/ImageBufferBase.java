/*
 * Middle layer of the image-buffer wrappers. It keeps the pointer converted to the interface type
 * and hands Destroyable a further-converted one. Its release deletes only while the shared
 * ownership flag is still set, and then calls on to Destroyable.
 */
package com.torletro.youcammakeup.jniproxy;

public class ImageBufferBase extends Destroyable {
    private transient long imageBufferPtr;

    protected ImageBufferBase(long cPtr, boolean ownsMemory) {
        super(CommonJNI.IImageBuffer_SWIGUpcast(cPtr), ownsMemory);
        this.imageBufferPtr = cPtr;
    }

    // Frees the native object only if this wrapper owns it.
    @Override
    public synchronized void release() {
        if (this.imageBufferPtr != 0L) {
            if (super.memOwn) {
                super.memOwn = false;
                CommonJNI.delete_CImageBuffer(this.imageBufferPtr);
            }

            this.imageBufferPtr = 0L;
        }

        super.release();
    }
}
