/*
 * Wraps one Bitmap parameter. Both the Bitmap constructor and copy() pass the bitmap through
 * BitmapUtils2.cloneBitmap, and the no-argument constructor leaves it null.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

import android.graphics.Bitmap;

import com.renvivel.ycf.utility.BitmapUtils2;

public class BitmapSetting implements CopyableParam {

    private Bitmap bitmap;

    public BitmapSetting() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public CopyableParam copy() {
        return new BitmapSetting(bitmap);
    }

    public BitmapSetting(Bitmap bitmap) {
        this.bitmap = BitmapUtils2.cloneBitmap(bitmap);
    }
}
