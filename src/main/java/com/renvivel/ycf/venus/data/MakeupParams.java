package com.renvivel.ycf.venus.data;

import com.renvivel.ycf.funcamdatabase.BeautyMode;

import java.util.Map;

/**
 * The makeup of an image state for one beauty mode, or for all of them with UNDEFINED. Adjustments
 * are merged in: an UNDEFINED instance takes every mode of the adjustment, another instance only
 * its own mode.
 */
public final class MakeupParams {

    private final BeautyMode mode;
    private final MakeupAdjustment adjustment = new MakeupAdjustment();

    public MakeupParams(BeautyMode mode) {
        this.mode = mode != null ? mode : BeautyMode.UNDEFINED;
    }

    public BeautyMode getMode() {
        return mode;
    }

    /** Merges val's makeup in (copies of its skus); null changes nothing. */
    public void applyAdjustment(MakeupAdjustment val) {
        if (val == null) {
            return;
        }
        MakeupAdjustment copy = new MakeupAdjustment(val);
        for (Map.Entry<BeautyMode, MakeupConfig.Sku2> e : copy.getAll().entrySet()) {
            if (mode == BeautyMode.UNDEFINED || mode == e.getKey()) {
                adjustment.put(e.getKey(), e.getValue());
            }
        }
    }

    /** A copy of the makeup held, so changes to it do not reach this instance. */
    public MakeupAdjustment getAdjustment() {
        return new MakeupAdjustment(adjustment);
    }
}
