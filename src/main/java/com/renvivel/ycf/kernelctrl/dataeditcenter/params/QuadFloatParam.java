/*
 * Holds four floats named left, right, top and bottom, defaulting to 0, 1, 1 and 0 through the
 * no-argument constructor. copy() passes them in constructor order, left, right, top, bottom, so
 * the copy matches field for field.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public class QuadFloatParam implements CopyableParam
{
    private float leftValue = 0.0f;
    private float rightValue = 1.0f;
    private float topValue = 1.0f;
    private float bottomValue = 0.0f;

    public float getBottomValue()
    {
        return this.bottomValue;
    }

    public float getLeftValue()
    {
        return this.leftValue;
    }

    public float getRightValue()
    {
        return rightValue;
    }

    public float getTopValue()
    {
        return this.topValue;
    }

    @Override
    public CopyableParam copy()
    {
        return new QuadFloatParam(leftValue, rightValue, topValue, bottomValue);
    }

    public QuadFloatParam()
    {
    }

    /**
     * Right comes before top here, unlike a clockwise left, top, right, bottom listing, so callers
     * must follow this order.
     */
    public QuadFloatParam(float leftValue, float rightValue, float topValue, float bottomValue) {
        this.leftValue = leftValue;
        this.rightValue = rightValue;
        this.topValue = topValue;
        this.bottomValue = bottomValue;
    }
}
