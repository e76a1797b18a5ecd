/*
 * Holds three floats set only by its one constructor; there are no defaults, so every instance
 * needs all three values.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public class TripleFloatParam implements CopyableParam
{
    private float first;
    private float second;
    private float third;

    public TripleFloatParam(float first, float second, float third)
    {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public float getFirst()
    {
        return first;
    }

    public float getThird()
    {
        return third;
    }

    public float getSecond()
    {
        return second;
    }

    @Override
    public CopyableParam copy()
    {
        // Passes the values in declaration order, first, second, third, matching the constructor.
        return new TripleFloatParam(first, second, third);
    }
}
