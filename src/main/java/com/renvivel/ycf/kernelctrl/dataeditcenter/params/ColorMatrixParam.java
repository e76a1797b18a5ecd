package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

/**
 * A 4x4 colour matrix (row-major) applied to RGBA, with the value that stands for 1 in it (the
 * unit scale). copy() copies the matrix.
 */
public class ColorMatrixParam implements CopyableParam
{
    private final float unitScale;
    private final float[] matrix;

    public ColorMatrixParam(float unitScale, float[] matrix)
    {
        this.unitScale = unitScale;
        this.matrix = matrix == null ? null : matrix.clone();
    }

    public float getUnitScale()
    {
        return unitScale;
    }

    /** The matrix divided by the unit scale, as a filter takes it. */
    public float[] getNormalizedMatrix()
    {
        if (matrix == null)
        {
            return null;
        }
        final float[] normalized = new float[matrix.length];
        for (int i = 0; i < matrix.length; i++)
        {
            normalized[i] = unitScale != 0f ? matrix[i] / unitScale : matrix[i];
        }
        return normalized;
    }

    public float[] getMatrix()
    {
        return matrix == null ? null : matrix.clone();
    }

    @Override
    public CopyableParam copy()
    {
        return new ColorMatrixParam(unitScale, matrix);
    }
}
