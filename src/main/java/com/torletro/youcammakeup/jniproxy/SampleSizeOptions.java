package com.torletro.youcammakeup.jniproxy;

/**
 * Decode option: the sample size (1 = full size, 2 = half of each side, ...).
 */
public class SampleSizeOptions {
    private long sampleSize = 1;

    public SampleSizeOptions() {
    }

    public SampleSizeOptions(long sampleSize) {
        this.sampleSize = sampleSize;
    }

    public long getSampleSize() {
        return sampleSize;
    }
}
