/*
 * A plain holder for six float settings, all 0 until they are set. DevelopSetting.copy and
 * CmdSetting.copy call copy() on any value that is a CopyableParam. Every field here is a
 * primitive, so an edited copy never changes the original.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.filterparams;

import com.renvivel.ycf.kernelctrl.dataeditcenter.params.CopyableParam;

/**
 * The HDR filter's settings: the glow (a soft bright halo) and the edge (local contrast), each
 * with its strength, blur radius and threshold. copy() returns an independent instance.
 */
public class HdrFilterParams implements CopyableParam {
    /**
     * None of the setters check ranges, so a value is stored exactly as given.
     */
    private float glowValue;
    private float glowRadius;
    private float glowThreshold;
    private float edgeValue;
    private float edgeRadius;
    private float edgeThreshold;

    public float getGlowValue() {
        return glowValue;
    }

    public void setGlowValue(float glowValue) {
        this.glowValue = glowValue;
    }

    public float getGlowRadius() {
        return glowRadius;
    }

    public void setGlowRadius(float glowRadius) {
        this.glowRadius = glowRadius;
    }

    public float getGlowThreshold() {
        return glowThreshold;
    }

    public void setGlowThreshold(float glowThreshold) {
        this.glowThreshold = glowThreshold;
    }

    public float getEdgeValue() {
        return edgeValue;
    }

    public void setEdgeValue(float edgeValue) {
        this.edgeValue = edgeValue;
    }

    public float getEdgeRadius() {
        return edgeRadius;
    }

    public void setEdgeRadius(float edgeRadius) {
        this.edgeRadius = edgeRadius;
    }

    public float getEdgeThreshold() {
        return edgeThreshold;
    }

    public void setEdgeThreshold(float edgeThreshold) {
        this.edgeThreshold = edgeThreshold;
    }

    /**
     * A new field added to this class must also be copied here; otherwise a copied setting
     * silently resets it to 0.
     */
    @Override
    public CopyableParam copy() {
        final HdrFilterParams c = new HdrFilterParams();
        c.glowValue = glowValue;
        c.glowRadius = glowRadius;
        c.glowThreshold = glowThreshold;
        c.edgeValue = edgeValue;
        c.edgeRadius = edgeRadius;
        c.edgeThreshold = edgeThreshold;
        return c;
    }
}
