package com.torletro.clgpuimage;

/**
 * A beauty (skin smoothing) filter: its kind and the part of the image it works on.
 */
public interface IBeautyFilter2 {
    enum FilterType {
        LIVE_SMOOTH, SMOOTH, SKIN_TONE
    }

    enum EffectMode {
        ALL, FOREGROUND, BACKGROUND
    }
}
