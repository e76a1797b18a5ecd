package com.renvivel.ycf.funcam;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.torletro.clgpuimage.CLMakeupLiveFilter;

import java.nio.ByteBuffer;

/**
 * What the live makeup effects need from the camera side: the makeup filter they configure and
 * the size of the frames it renders.
 */
public abstract class LiveMakeupController {

    public abstract CLMakeupLiveFilter getMakeupFilter();

    /**
     * The size of the frames handed to the filter, or null before the camera is configured.
     */
    public abstract Camera.Size getPreviewSize();

    /**
     * The bitmap's pixels as bytes in its own config's layout (RGBA for ARGB_8888, one byte per
     * pixel for ALPHA_8). A null bitmap gives an empty array.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        final ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }
}
