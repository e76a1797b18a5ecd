/*
 * Holds a blend layer: a Bitmap, a blend mode, an opacity, a rotation and horizontal and vertical
 * flip flags, all set by the one constructor. copy() passes every field to that constructor, so
 * the copy holds the same Bitmap instance as the original rather than a new one.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

import android.graphics.Bitmap;

import com.torletro.clgpuimage.CLBlendModesFilter;
import com.torletro.clgpuimage.Rotation;

public class BlendParam implements CopyableParam
{
    /**
     * These initial values are always replaced, since the only constructor assigns every field.
     */
    private Rotation rotation = Rotation.NORMAL;
    private float opacity = 100.0f;
    private boolean flipHorizontal;
    private boolean flipVertical;

    private Bitmap bitmap;
    private CLBlendModesFilter.BlendMode blendMode;

    public BlendParam(Rotation rotation, boolean flipHorizontal, boolean flipVertical, float opacity, Bitmap bitmap, CLBlendModesFilter.BlendMode blendMode)
    {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        this.opacity = opacity;
        this.bitmap = bitmap;
        this.blendMode = blendMode;
    }

    public Bitmap getBitmap()
    {
        return this.bitmap;
    }

    public CLBlendModesFilter.BlendMode getBlendMode()
    {
        return this.blendMode;
    }

    public Rotation getRotation()
    {
        return rotation;
    }

    public float getOpacity()
    {
        return opacity;
    }

    public boolean isFlipHorizontal()
    {
        return flipHorizontal;
    }

    public boolean isFlipVertical()
    {
        return flipVertical;
    }

    @Override
    public CopyableParam copy()
    {
        // Argument order must match the constructor: rotation, both flips, then opacity, bitmap
        // and blend mode.
        return new BlendParam(rotation, flipHorizontal, flipVertical, opacity, bitmap, blendMode);
    }
}
