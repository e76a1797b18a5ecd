package com.renvivel.ycf.kernelctrl.viewengine;

/** The answer of a render task of the view engine: the rendered buffer, held for the receiver. */
public class EngineResult {
    private final ImageBufferWrapper buffer;

    public EngineResult(ImageBufferWrapper buffer) {
        this.buffer = buffer;
    }

    /** The rendered buffer; the receiver releases it. */
    public ImageBufferWrapper getBuffer() {
        return buffer;
    }
}
