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
}
