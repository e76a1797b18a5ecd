package com.renvivel.ycf.kernelctrl.viewengine;

import android.graphics.Bitmap;

/**
 * A buffer that the view engine rendered (or that a tool renders into): an image buffer with a
 * tag telling what it holds.
 */
public class RenderResult extends ImageBufferWrapper {

    /** What the result holds, for logs. */
    public String tag;

    public RenderResult() {
    }

    /** Makes this result a copy of the given Bitmap. */
    public void copyFrom(Bitmap source) {
        initFromBitmap(source);
    }

    public void loadBitmap(Bitmap source) {
        initFromBitmap(source);
    }

    /** Draws the pixels into the given Bitmap (see {@link #copyToBitmap(Bitmap)}). */
    public boolean copyTo(Bitmap target) {
        return copyToBitmap(target);
    }

    public boolean copyPixelsTo(Bitmap target) {
        return copyToBitmap(target);
    }
}
