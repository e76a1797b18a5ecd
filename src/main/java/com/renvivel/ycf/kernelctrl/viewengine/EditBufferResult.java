package com.renvivel.ycf.kernelctrl.viewengine;

/** The answer to a request for the edit buffer of an image: the buffer, held for the receiver. */
public class EditBufferResult {
    private final RenderResult buffer;

    public EditBufferResult(RenderResult buffer) {
        this.buffer = buffer;
    }

    /** The edit buffer; the receiver releases it. */
    public RenderResult getBuffer() {
        return buffer;
    }
}
