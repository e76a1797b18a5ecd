/*
 * Holds focus-effect settings: a focus point, a radius, a focus mode and three shape objects for
 * circle, linear and ellipse focus. The shape objects are owned by the instance and filled by the
 * constructor through copyFrom, and copy() rebuilds the whole state from fresh objects. The
 * getters return the held shape objects directly, so edits made through them change this instance.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

import com.torletro.clgpuimage.CLFocusEffectFilter;

public class FocusParam implements CopyableParam
{
    /**
     * Every scalar and the mode are assigned by the only constructor, so these initial values
     * never survive; the three shape objects stay at their defaults when their argument is null.
     */
    private int                         focusX       = 0;
    private int                         focusY       = 0;
    private float                       radius       = 100f;
    private CLFocusEffectFilter.FocusMode mode         = CLFocusEffectFilter.FocusMode.CIRCLE;
    private CLFocusEffectFilter.CircleParams shapeParams = new CLFocusEffectFilter.CircleParams();
    private CLFocusEffectFilter.LinearParams blurParams = new CLFocusEffectFilter.LinearParams();
    private CLFocusEffectFilter.EllipseParams gradientParams = new CLFocusEffectFilter.EllipseParams();

    public FocusParam(int focusX,
                      int focusY,
                      float radius,
                      CLFocusEffectFilter.CircleParams shapeParams,
                      CLFocusEffectFilter.LinearParams blurParams,
                      CLFocusEffectFilter.EllipseParams gradientParams,
                      CLFocusEffectFilter.FocusMode mode)
    {
        this.focusX = focusX;
        this.focusY = focusY;
        this.radius = radius;
        // The mode is stored as passed, so a null argument replaces the CIRCLE default with null.
        this.mode = mode;
        // Arguments are only passed to copyFrom(...) and never stored, so the caller keeps sole use of
        // its own objects.
        if (shapeParams != null) {
            this.shapeParams.copyFrom(shapeParams);
        }
        if (blurParams != null) {
            this.blurParams.copyFrom(blurParams);
        }
        if (gradientParams != null) {
            this.gradientParams.copyFrom(gradientParams);
        }
    }

    public CLFocusEffectFilter.CircleParams getShapeParams() { return this.shapeParams; }

    public CLFocusEffectFilter.EllipseParams getGradientParams() { return this.gradientParams; }

    public CLFocusEffectFilter.FocusMode getMode() { return this.mode; }

    public int getFocusY() { return this.focusY; }

    public CLFocusEffectFilter.LinearParams getBlurParams() { return this.blurParams; }

    public float getRadius() { return this.radius; }

    public int getFocusX() { return this.focusX; }

    @Override
    public CopyableParam copy()
    {
        // These temporaries are copied once more inside the constructor, so the new instance owns
        // objects that neither this one nor these locals hold.
        CLFocusEffectFilter.CircleParams shapeParams_ = new CLFocusEffectFilter.CircleParams();
        shapeParams_.copyFrom(this.shapeParams);

        CLFocusEffectFilter.LinearParams blurParams_ = new CLFocusEffectFilter.LinearParams();
        blurParams_.copyFrom(this.blurParams);

        CLFocusEffectFilter.EllipseParams gradientParams_ = new CLFocusEffectFilter.EllipseParams();
        gradientParams_.copyFrom(this.gradientParams);

        return new FocusParam(this.focusX, this.focusY, this.radius, shapeParams_, blurParams_, gradientParams_, this.mode);
    }
}
