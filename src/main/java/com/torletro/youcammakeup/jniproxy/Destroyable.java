/*
 * Root wrapper holding a native pointer and an ownership flag. Release deletes only while owned,
 * clears the flag first, and zeroes the pointer so that repeated calls do nothing.
 */
package com.torletro.youcammakeup.jniproxy;

public class Destroyable {
    protected transient boolean memOwn;
    private transient long ptr;

    protected Destroyable(long cPtr, boolean ownsMemory) {
        this.memOwn = ownsMemory;
        this.ptr = cPtr;
    }

    // Frees the native object only if this wrapper owns it.
    public synchronized void release() {
        if (this.ptr != 0L) {
            if (this.memOwn) {
                this.memOwn = false;
                CommonJNI.delete_CImageBuffer(this.ptr);
            }

            this.ptr = 0L;
        }

    }
}
