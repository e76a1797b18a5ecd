package com.torletro.clgpuimage;

/**
 * An advanced live effect: which kind it is and how it smooths the skin.
 */
public interface IAdvanceEffect {
    enum AdvanceEffectType {
        ADVANCE_LIVE, ADVANCE_EDIT
    }

    enum AdvanceEffectSmoothType {
        ADVANCE_LIVE_SMOOTH, ADVANCE_EDIT_SMOOTH
    }
}
