/*
 * Holds one Bitmap, which the one-argument constructor passes through BitmapUtils2.cloneBitmap
 * before storing; copy() reuses that constructor, so its bitmap also goes through cloneBitmap.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

import android.graphics.Bitmap;

import com.renvivel.ycf.utility.BitmapUtils2;

public class BitmapParam implements CopyableParam
{
    private Bitmap bitmap;

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    @Override
    public CopyableParam copy()
    {
        return new BitmapParam(bitmap);
    }

    public BitmapParam()
    {
    }

    public BitmapParam(Bitmap bitmap)
    {
        this.bitmap = BitmapUtils2.cloneBitmap(bitmap);
    }
}
