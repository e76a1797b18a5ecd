/*
 * Seek bar that, on construction, swaps in the app's thumb, a two-layer progress track built from
 * ColorTrackDrawable and padding converted from dp to pixels.
 */
package com.renvivel.ycf.widgetpool.blurview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.SeekBar;

import com.renvivel.ycf.R;

/**
 * The seek bar for blur panel.
 */
public class BlurSeekBar extends SeekBar {

    /**
     * Padding in dp, ordered left, top, right, bottom as passed to setPadding; the sides equal the
     * thumb inset.
     */
    private static float thumbInsetDp = 17f;
    private static float[] paddingDp = new float[] {
            thumbInsetDp, 4, thumbInsetDp, 4
    };

    public BlurSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupStyle();
    }

    public BlurSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupStyle();
    }

    private void setupStyle() {
        if (isInEditMode())
            return;

        Resources r = getResources();

        setThumb(r.getDrawable(R.drawable.seek_bar_thumb_blur));

        DisplayMetrics dm = r.getDisplayMetrics();
        int[] paddingPx = new int[paddingDp.length];
        // LayerDrawable paints its layers in array order, so the grey track lies beneath the
        // coloured one.
        Drawable[] progressDrawable = new Drawable[] {
            new ColorTrackDrawable(dm, "#FF989898", false), new ColorTrackDrawable(dm, "#FFC425FF", true)
        };
        setProgressDrawable(new LayerDrawable(progressDrawable));
        for (int i = 0; i < paddingPx.length; ++i) {
            // Rounds dp to pixels, e.g. 17 dp at density 2.0 gives 34 px.
            paddingPx[i] = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp[i], dm));
        }
        setPadding(paddingPx[0], paddingPx[1], paddingPx[2], paddingPx[3]);
        // The thumb offset matches the left padding.
        setThumbOffset(paddingPx[0]);
    }
}
