package com.renvivel.ycf.kernelctrl.gpuimage;

/**
 * A filter that keeps state between frames (e.g. a running average) and must be reset before it
 * is reused in a new filter chain.
 */
public interface ResettableFilter {
    /** True when the filter has drawn since it was made or last reset. */
    boolean isDirty();

    /** Drops the state built up by earlier frames. */
    void reset();
}
