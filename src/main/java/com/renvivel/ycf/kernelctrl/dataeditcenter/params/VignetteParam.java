/*
 * Holds a start point and an end point as four floats, defaulting to start (0, 0.5) and end (0.5,
 * 0.5) through the no-argument constructor.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public class VignetteParam implements CopyableParam
{
    private float startX = 0.0f;
    private float startY = 0.5f;
    private float endX = 0.5f;
    private float endY = 0.5f;

    public float getEndY()
    {
        return this.endY;
    }

    public float getEndX()
    {
        return this.endX;
    }

    public float getStartX()
    {
        return this.startX;
    }

    public float getStartY()
    {
        return this.startY;
    }

    @Override
    public CopyableParam copy()
    {
        return new VignetteParam(startX, startY, endX, endY);
    }
    public VignetteParam()
    {
    }

    /**
     * Arguments run start before end, and x before y within each point; copy() relies on this
     * order.
     */
    public VignetteParam(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }
}
