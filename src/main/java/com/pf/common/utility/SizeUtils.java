/*
 * Caches the application's resources and display metrics in static fields, read once on first use
 * of the enum, and adds up dimension resources as pixel values.
 */
package com.pf.common.utility;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.renvivel.ycf.Globals;

public enum SizeUtils {
    ;

    private static final Resources resources = Globals.getInstance().getResources();
    private static final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    private static final float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;

    /**
     * Each id is resolved with getDimension and added as a float, so passing no ids returns 0.
     */
    public static float sumDimensions(int ... dimensions)
    {
        float result = 0;
        for (Integer dimen : dimensions) {
            result += resources.getDimension(dimen);
        }
        return result;
    }
}
