package com.renvivel.ycf.kernelctrl.viewengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.torletro.youcammakeup.jniproxy.ImageBuffer;
import com.torletro.youcammakeup.jniproxy.ImageRoi;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

import java.io.FileDescriptor;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An image buffer of the view engine. Its pixels are held in an ARGB_8888 Bitmap on the Java
 * side; the native engine sees them through an {@link ImageBuffer} that has the Bitmap attached.
 * A buffer is counted: {@link #retain()} adds a holder, {@link #release()} drops one and the last
 * release frees the pixels.
 */
public class ImageBufferWrapper {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    /** A name for logs (what the buffer holds). */
    public String name;

    private final long bufferId = NEXT_ID.getAndIncrement();
    private int refCount = 1;
    private Bitmap bitmap;
    /** True when the Bitmap was made here (and may be recycled here). */
    private boolean ownsBitmap;
    private ImageBuffer nativeBuffer;

    public ImageBufferWrapper() {
    }

    /** A buffer that takes the given Bitmap as its own pixels (released with the buffer). */
    public ImageBufferWrapper(Bitmap source) {
        if (source != null) {
            setPixels(source, true);
        }
    }

    /** A buffer of the image in the given file (empty when it cannot be decoded). */
    public ImageBufferWrapper(FileDescriptor fd) {
        Bitmap decoded = ViewEngine.decode(fd);
        if (decoded != null) {
            setPixels(decoded, true);
        }
    }

    /** The id of this buffer (unique in the process). */
    public long getBufferId() {
        return bufferId;
    }

    public long getWidth() {
        if (bitmap != null) {
            return bitmap.getWidth();
        }
        return nativeBuffer != null ? nativeBuffer.getWidth() : 0;
    }

    public long getHeight() {
        if (bitmap != null) {
            return bitmap.getHeight();
        }
        return nativeBuffer != null ? nativeBuffer.getHeight() : 0;
    }

    /** The pixels as a Bitmap (shared, not a copy), or null when the buffer is empty. */
    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    /** The native view of the pixels, made on first use; null when the buffer is empty. */
    public synchronized ImageBuffer getImageBuffer() {
        if (nativeBuffer == null && bitmap != null) {
            nativeBuffer = new ImageBuffer();
            nativeBuffer.attachAndroidBitmap(bitmap);
        }
        return nativeBuffer;
    }

    /** The pixels for a frame: a copy of the Bitmap, or null when the buffer is empty. */
    public synchronized Bitmap getFrameBuffer() {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private void setPixels(Bitmap pixels, boolean owned) {
        refresh();
        if (bitmap != null && ownsBitmap && bitmap != pixels && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = pixels;
        ownsBitmap = owned;
    }

    /**
     * Takes the pixels of the given Bitmap into this buffer, as the native buffer does: a copy, so
     * callers may recycle the Bitmap right after (CollageViewActivity, BlurPanel).
     */
    public synchronized void attachBitmap(Bitmap source) {
        initFromBitmap(source);
    }

    /** Makes this buffer a copy of the given Bitmap. */
    public synchronized void initFromBitmap(Bitmap source) {
        setPixels(source == null ? null : source.copy(Bitmap.Config.ARGB_8888, true), true);
    }

    /** Makes this buffer a copy of the other one. */
    public void copyFrom(ImageBufferWrapper other) {
        if (other == this) {
            return;
        }
        Bitmap source = other == null ? null : other.getBitmap();
        initFromBitmap(source);
    }

    /**
     * Makes this buffer the other one turned upright: rotated and flipped as the orientation
     * (the EXIF-like orientation of the pixels) says. Returns false when the other is empty.
     */
    public boolean convertFrom(ImageBufferWrapper other, UIImageOrientation orientation) {
        final Bitmap source = other == null ? null : other.getBitmap();
        if (source == null || source.isRecycled()) {
            return false;
        }
        final Matrix matrix = new Matrix();
        if (orientation == UIImageOrientation.ImageFlipHorizontal) {
            matrix.setScale(-1, 1);
        } else if (orientation == UIImageOrientation.ImageFlipVertical) {
            matrix.setScale(1, -1);
        } else if (orientation == UIImageOrientation.ImageRotate90) {
            matrix.setRotate(90);
        } else if (orientation == UIImageOrientation.ImageRotate180) {
            matrix.setRotate(180);
        } else if (orientation == UIImageOrientation.ImageRotate270) {
            matrix.setRotate(270);
        } else if (orientation == UIImageOrientation.ImageRotate90AndFlipHorizontal) {
            matrix.setRotate(90);
            matrix.postScale(-1, 1);
        } else if (orientation == UIImageOrientation.ImageRotate270AndFlipHorizontal) {
            matrix.setRotate(270);
            matrix.postScale(-1, 1);
        }
        final Bitmap turned = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        synchronized (this) {
            setPixels(turned == source ? source.copy(Bitmap.Config.ARGB_8888, true) : turned, true);
        }
        return true;
    }

    /**
     * Makes this buffer the region of the other one; the native engine does the cut, and the
     * result is copied into this buffer's Bitmap.
     */
    public synchronized void cropFrom(ImageBufferWrapper other, ImageRoi roi) {
        setPixels(null, false);
        ImageBuffer source = other == null ? null : other.getImageBuffer();
        if (source == null) {
            return;
        }
        ImageBuffer crop = new ImageBuffer();
        if (crop.createFromImageBuffer(source, roi)) {
            setPixels(Bitmap.createBitmap((int) crop.getWidth(), (int) crop.getHeight(), Bitmap.Config.ARGB_8888), true);
            ImageBuffer.copyImageBuffer(crop, getImageBuffer(), null);
        }
        crop.release();
    }

    /**
     * Draws the pixels into the given Bitmap, scaled to its size. Returns false when the buffer
     * is empty.
     */
    public synchronized boolean copyToBitmap(Bitmap target) {
        if (target == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        if (target.getWidth() == bitmap.getWidth() && target.getHeight() == bitmap.getHeight()
                && target.getConfig() == bitmap.getConfig()) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            target.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            Canvas canvas = new Canvas(target);
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, target.getWidth(), target.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return true;
    }

    /** Lets the native view be made again from the current pixels (after they changed). */
    public synchronized void refresh() {
        if (nativeBuffer != null) {
            nativeBuffer.detachAndroidBitmap();
            nativeBuffer.release();
            nativeBuffer = null;
        }
    }

    public synchronized void retain() {
        refCount++;
    }

    /** Drops one holder; the last one frees the pixels. */
    public synchronized void release() {
        if (refCount > 0 && --refCount == 0) {
            destroy();
        }
    }

    /** Frees the pixels now, whoever holds the buffer. */
    public synchronized void destroy() {
        setPixels(null, false);
        refCount = 0;
    }
}
