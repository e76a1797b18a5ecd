package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

import com.torletro.clgpuimage.CLFocusEffectFilter;

/**
 * The three nested parameter objects are created with the instance and never replaced, so the
 * getters return live objects that callers can change.
 */
public class FocusParam implements CopyableParam
{
    private int                         focusX       = 0;
    private int                         focusY       = 0;
    private float                       radius       = 100f;
    private CLFocusEffectFilter.FocusMode mode         = CLFocusEffectFilter.FocusMode.CIRCLE;
    private CLFocusEffectFilter.f_2 shapeParams = new CLFocusEffectFilter.f_2();
    private CLFocusEffectFilter.h_2 blurParams = new CLFocusEffectFilter.h_2();
    private CLFocusEffectFilter.g_2 gradientParams = new CLFocusEffectFilter.g_2();

    /**
     * A null shape, blur or gradient argument keeps the default-constructed object; mode is stored
     * as given and may be null.
     */
    public FocusParam(int focusX,
                      int focusY,
                      float radius,
                      CLFocusEffectFilter.f_2 shapeParams,
                      CLFocusEffectFilter.h_2 blurParams,
                      CLFocusEffectFilter.g_2 gradientParams,
                      CLFocusEffectFilter.FocusMode mode)
    {
        this.focusX = focusX;
        this.focusY = focusY;
        this.radius = radius;
        this.mode = mode;
        // Arguments are only passed to a(...) and never stored, so the caller keeps sole use of
        // its own objects.
        if (shapeParams != null) {
            this.shapeParams.a(shapeParams);
        }
        if (blurParams != null) {
            this.blurParams.a(blurParams);
        }
        if (gradientParams != null) {
            this.gradientParams.a(gradientParams);
        }
    }

    public CLFocusEffectFilter.f_2 getShapeParams() { return this.shapeParams; }

    public CLFocusEffectFilter.g_2 getGradientParams() { return this.gradientParams; }

    public CLFocusEffectFilter.FocusMode getMode() { return this.mode; }

    public int getFocusY() { return this.focusY; }

    public CLFocusEffectFilter.h_2 getBlurParams() { return this.blurParams; }

    public float getRadius() { return this.radius; }

    public int getFocusX() { return this.focusX; }

    @Override
    public CopyableParam copy()
    {
        // Fresh nested objects are built here, and the constructor then builds its own again, so
        // the copy holds none of this instance's nested objects.
        CLFocusEffectFilter.f_2 shapeParams_ = new CLFocusEffectFilter.f_2();
        shapeParams_.a(this.shapeParams);

        CLFocusEffectFilter.h_2 blurParams_ = new CLFocusEffectFilter.h_2();
        blurParams_.a(this.blurParams);

        CLFocusEffectFilter.g_2 gradientParams_ = new CLFocusEffectFilter.g_2();
        gradientParams_.a(this.gradientParams);

        FocusParam focusParam =  new FocusParam(this.focusX, this.focusY, this.radius, shapeParams_, blurParams_, gradientParams_, this.mode);
        return focusParam;
    }
}
