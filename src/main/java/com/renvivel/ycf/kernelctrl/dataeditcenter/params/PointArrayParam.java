/*
 * Holds a center point, a float curve array, a radius and a strength; the getters return the held
 * PointF and array themselves.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

import android.graphics.PointF;

public class PointArrayParam implements CopyableParam
{
    private PointF      center;
    private float[]     curve;
    private float       radius;
    private float       strength;

    /**
     * Stores center and curve as given, without copying, so later changes the caller makes to
     * those objects show through this instance; only copy() makes private ones.
     */
    public PointArrayParam(PointF center, float[] curve, float radius, float strength)
    {
        this.center = center;
        this.curve = curve;
        this.radius = radius;
        this.strength = strength;
    }

    public PointF getCenter()
    {
        return center;
    }

    public float getRadius()
    {
        return radius;
    }

    public float[] getCurve()
    {
        return curve;
    }

    public float getStrength()
    {
        return strength;
    }

    @Override
    public CopyableParam copy()
    {
        // The copy gets its own PointF and float array, so mutating either one through a
        // getter affects only that instance.
        return new PointArrayParam(center != null ? new PointF(center.x, center.y) : null,
                curve != null ? curve.clone() : null, radius, strength);
    }
}
