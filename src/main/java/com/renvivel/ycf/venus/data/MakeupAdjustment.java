package com.renvivel.ycf.venus.data;

import com.renvivel.ycf.funcamdatabase.BeautyMode;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The makeup applied to a photo, one sku per beauty mode (lipstick, blush, ...); a mode without an
 * entry has no makeup. Copies copy the skus, so an adjustment kept in a state does not change with
 * later edits.
 */
public final class MakeupAdjustment {

    private final EnumMap<BeautyMode, MakeupConfig.Sku2> skus = new EnumMap<BeautyMode, MakeupConfig.Sku2>(BeautyMode.class);

    public MakeupAdjustment() {
    }

    public MakeupAdjustment(MakeupAdjustment other) {
        if (other != null) {
            for (Map.Entry<BeautyMode, MakeupConfig.Sku2> e : other.skus.entrySet()) {
                skus.put(e.getKey(), new MakeupConfig.Sku2(e.getValue()));
            }
        }
    }

    /** Sets the mode's makeup; null removes it. */
    public void put(BeautyMode mode, MakeupConfig.Sku2 sku) {
        if (sku == null) {
            skus.remove(mode);
        } else {
            skus.put(mode, sku);
        }
    }

    public MakeupConfig.Sku2 get(BeautyMode mode) {
        return skus.get(mode);
    }

    public Map<BeautyMode, MakeupConfig.Sku2> getAll() {
        return Collections.unmodifiableMap(skus);
    }

    public boolean isEmpty() {
        return skus.isEmpty();
    }
}
