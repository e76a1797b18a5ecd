/*
 * Holds bokeh settings: a focus point and radius, a focus mode, three shape objects for circle,
 * linear and ellipse focus, and the bokeh mode, quality level and process mode. The constructor
 * copies each non-null shape argument into an instance-owned object with copyFrom, so the caller
 * keeps its own objects, while copy() builds fresh shape objects and hands them to that
 * constructor. The getters return the held shape objects themselves, so changes made through them
 * alter this instance.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

import com.torletro.clgpuimage.CLBokehEffectFilter;
import com.torletro.clgpuimage.CLFocusEffectFilter;

public class BokehParam implements CopyableParam
{
    /**
     * The scalar and enum initializers here are always overwritten by the only constructor; only
     * the three shape objects keep their defaults, and only when a null argument is passed for
     * them.
     */
    private int                         focusX       = 0;
    private int                         focusY       = 0;
    private float                       radius       = 100f;
    private CLFocusEffectFilter.FocusMode focusMode     = CLFocusEffectFilter.FocusMode.NONE;
    private CLFocusEffectFilter.CircleParams shapeParams = new CLFocusEffectFilter.CircleParams();
    private CLFocusEffectFilter.LinearParams blurParams = new CLFocusEffectFilter.LinearParams();
    private CLFocusEffectFilter.EllipseParams gradientParams = new CLFocusEffectFilter.EllipseParams();

    private CLBokehEffectFilter.BokehMode bokehMode = CLBokehEffectFilter.BokehMode.HEART;
    private CLBokehEffectFilter.ProcessMode processMode = CLBokehEffectFilter.ProcessMode.PREVIEW;
    private CLBokehEffectFilter.QualityLevel qualityLevel = CLBokehEffectFilter.QualityLevel.LEVEL_1;

    public BokehParam(int focusX, int focusY, float radius,
                      CLFocusEffectFilter.CircleParams shapeParams,
                      CLFocusEffectFilter.LinearParams blurParams,
                      CLFocusEffectFilter.EllipseParams gradientParams,
                      CLFocusEffectFilter.FocusMode focusMode,
                      CLBokehEffectFilter.BokehMode bokehMode,
                      CLBokehEffectFilter.QualityLevel qualityLevel,
                      CLBokehEffectFilter.ProcessMode processMode)
    {
        this.focusX = focusX;
        this.focusY = focusY;
        this.radius = radius;
        this.focusMode = focusMode;
        // A null argument leaves the default-constructed object in place, so the three shape
        // fields are never null.
        if (shapeParams != null) {
            this.shapeParams.copyFrom(shapeParams);
        }
        if (blurParams != null) {
            this.blurParams.copyFrom(blurParams);
        }
        if (gradientParams != null) {
            this.gradientParams.copyFrom(gradientParams);
        }
        this.bokehMode = bokehMode;
        this.qualityLevel = qualityLevel;
        this.processMode = processMode;
    }

    public CLBokehEffectFilter.BokehMode getBokehMode() { return this.bokehMode; }

    public CLFocusEffectFilter.CircleParams getShapeParams() { return this.shapeParams; }

    public CLFocusEffectFilter.EllipseParams getGradientParams() { return this.gradientParams; }

    public CLFocusEffectFilter.FocusMode getFocusMode() { return this.focusMode; }

    public int getFocusY() { return this.focusY; }

    public CLFocusEffectFilter.LinearParams getBlurParams() { return this.blurParams; }

    public CLBokehEffectFilter.ProcessMode getProcessMode() { return this.processMode; }

    public CLBokehEffectFilter.QualityLevel getQualityLevel() { return this.qualityLevel; }

    public float getRadius() { return this.radius; }

    public int getFocusX() { return this.focusX; }

    @Override
    public CopyableParam copy()
    {
        // Each shape is copied twice: once into this temporary, then again into the new instance
        // by the constructor's copyFrom, so the copy shares no shape object with this one.
        CLFocusEffectFilter.CircleParams shapeParams_ = new CLFocusEffectFilter.CircleParams();
        shapeParams_.copyFrom(this.shapeParams);

        CLFocusEffectFilter.LinearParams blurParams_ = new CLFocusEffectFilter.LinearParams();
        blurParams_.copyFrom(this.blurParams);

        CLFocusEffectFilter.EllipseParams gradientParams_ = new CLFocusEffectFilter.EllipseParams();
        gradientParams_.copyFrom(this.gradientParams);

        // Argument order differs from the field order: shape, blur and gradient come before focus
        // mode, then bokeh mode, quality level and process mode last.
        BokehParam bokehParam =  new BokehParam(this.focusX,
                this.focusY,
                this.radius,
                shapeParams_,
                blurParams_,
                gradientParams_,
                this.focusMode,
                this.bokehMode,
                this.qualityLevel,
                this.processMode);
        return bokehParam;
    }
}
