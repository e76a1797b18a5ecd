/*
 * A GridLayout that always reports a fixed size of 602 by 577 density-independent pixels, whatever
 * its parent allows, and exposes fixed sizing constants through getters.
 */
package com.renvivel.ycf.widgetpool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

public class LauncherGridLayout extends GridLayout {

    public LauncherGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float density = getResources().getDisplayMetrics().density;

        // The parent's measure specs are overridden here; at density 2.0 this gives 1204 by 1154
        // pixels, with the int casts truncating any fraction toward zero.
        int w = (int) (602f * density);
        int h = (int) (density * 577f);

        setMeasuredDimension(w, h);
    }

    public float getTextSize() {
        return 48f;
    }

    public float getMarginLeftRatio() {
        return 0.4107f;
    }

    public int getDatumWidth() {
        return 1366;
    }

    public int getOriginalWidth() {
        return 602;
    }

    public int getOriginalHeight() {
        return 577;
    }
}
