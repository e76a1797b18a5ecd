/*
 * Wraps a native image buffer. Its operations allocate pixels, attach or detach an Android bitmap,
 * copy regions, convert colour depth, swap channels, and read size and format. Static helpers take
 * the buffers they act on as arguments, while instance methods use this wrapper's own pointer.
 * ImageBuffer, ImageBufferBase and Destroyable each keep their own pointer to one native object,
 * converted to their level's type. Release walks down that chain so the object is deleted at most
 * once.
 */
package com.torletro.youcammakeup.jniproxy;

public class ImageBuffer extends ImageBufferBase {
    private transient long bufferPtr;

    protected ImageBuffer(long cPtr, boolean ownsMemory) {
        // The base gets the pointer converted to the interface type. bufferPtr keeps the concrete
        // pointer that every call here uses.
        super(CommonJNI.CImageBuffer_SWIGUpcast(cPtr), ownsMemory);
        this.bufferPtr = cPtr;
    }

    public static boolean convertColorDepth(ImageBuffer source, ImageBuffer destination) {
        return CommonJNI.CImageBuffer_ConvertColorDepth(getPointer(source), source, getPointer(destination), destination);
    }

    public static boolean copyImageBuffer(ImageBuffer source, ImageBuffer destination, ImageRoi roi) {
        return CommonJNI.CImageBuffer_CopyImageBufferToImageBuffer__SWIG_0(getPointer(source), source, getPointer(destination), destination, ImageRoi.getPointer(roi), roi);
    }

    public static boolean swapColorChannel(ImageBuffer buffer) {
        return CommonJNI.CImageBuffer_SwapColorChannel__SWIG_0(getPointer(buffer), buffer);
    }

    public static boolean swapColorChannelWith(ImageBuffer source, ImageBuffer destination) {
        return CommonJNI.CImageBuffer_SwapColorChannel__SWIG_1(getPointer(source), source, getPointer(destination), destination);
    }

    // Native pointer of the given wrapper, or 0 for null.
    protected static long getPointer(ImageBuffer buffer) {
        return buffer == null ? 0L : buffer.bufferPtr;
    }

    // Frees the native object only if this wrapper owns it.
    @Override
    public synchronized void release() {
        if (this.bufferPtr != 0L) {
            if (this.memOwn) {
                this.memOwn = false;
                // For an owning buffer, this delete clears memOwn first. ImageBufferBase and
                // Destroyable then find it off and only zero their own pointers, so the object is
                // freed once, here.
                CommonJNI.delete_CImageBuffer(this.bufferPtr);
            }

            this.bufferPtr = 0L;
        }

        super.release();
    }

    public boolean applyMaskBitmap(Object maskBitmap) {
        return CommonJNI.CImageBuffer_ApplyMaskBitmap(this.bufferPtr, this, maskBitmap);
    }

    public boolean attachAndroidBitmap(Object bitmap) {
        return CommonJNI.CImageBuffer_AttachAndroidBitmap(this.bufferPtr, this, bitmap);
    }

    public boolean clearAlphaChannel() {
        return CommonJNI.CImageBuffer_ClearAlphaChannel(this.bufferPtr, this);
    }

    @Override
    protected void finalize() {
        this.release();
    }

    public boolean createBuffer(long width, long height, long bytesPerPixel) {
        return CommonJNI.CImageBuffer_CreateBuffer(this.bufferPtr, this, width, height, bytesPerPixel);
    }

    public boolean createFromImageBuffer(ImageBuffer source, ImageRoi roi) {
        return CommonJNI.CImageBuffer_CreateFromImageBuffer(this.bufferPtr, this, getPointer(source), source, ImageRoi.getPointer(roi), roi);
    }

    public void destroy() {
        // Destroy calls the native Destroy but leaves bufferPtr and memOwn as they are. Only
        // release deletes the wrapper's native object.
        CommonJNI.CImageBuffer_Destroy(this.bufferPtr, this);
    }

    public boolean detachAndroidBitmap() {
        return CommonJNI.CImageBuffer_DetachAndroidBitmap(this.bufferPtr, this);
    }

    public boolean dumpToFile(String path) {
        return CommonJNI.CImageBuffer_DumpToFile(this.bufferPtr, this, path);
    }

    public long getBytesPerPixel() {
        return CommonJNI.CImageBuffer_GetBytesPerPixel(this.bufferPtr, this);
    }

    public long getHeight() {
        return CommonJNI.CImageBuffer_GetHeight(this.bufferPtr, this);
    }

    public long getLength() {
        return CommonJNI.CImageBuffer_GetLength(this.bufferPtr, this);
    }

    public PixelFormat getPixelFormat() {
        return PixelFormat.swigToEnum(CommonJNI.CImageBuffer_GetPixelFormat(this.bufferPtr, this));
    }

    public long getWidth() {
        return CommonJNI.CImageBuffer_GetWidth(this.bufferPtr, this);
    }

    public void setAccessMode(AccessMode mode) {
        // A null mode throws NullPointerException before any native call, because swigValue is
        // read first. The same holds for setPixelFormat and the PixelFormat constructor.
        CommonJNI.CImageBuffer_SetAccessMode(this.bufferPtr, this, mode.swigValue());
    }

    public void setPixelFormat(PixelFormat format) {
        CommonJNI.CImageBuffer_SetPixelFormat(this.bufferPtr, this, format.swigValue());
    }

    public ImageBuffer(PixelFormat format) {
        this(CommonJNI.new_CImageBuffer__SWIG_0(format.swigValue()), true);
    }

    public ImageBuffer() {
        this(CommonJNI.new_CImageBuffer__SWIG_1(), true);
    }

    /**
     * Marks the pixels as changed outside the engine (in the attached bitmap), so that the engine
     * reads them again.
     */
    public void invalidate() {
        CommonJNI.CImageBuffer_Invalidate(this.bufferPtr, this);
    }
}
