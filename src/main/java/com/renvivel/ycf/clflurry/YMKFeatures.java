package com.renvivel.ycf.clflurry;

/**
 * Names of the makeup features as the analytics events report them.
 */
public final class YMKFeatures {
    private YMKFeatures() {
    }

    /** The placed accessories (MakeupConfig.AccessorySku) by the feature they belong to. */
    public enum EventFeature {
        EyeWear,
        Earrings,
        Necklace,
        HairBand
    }
}
