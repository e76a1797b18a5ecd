/*
 * A LinearLayout that scales its own drawing uniformly about its center by a factor set through
 * setScaleBoth.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HoroscopeHeaderLinearLayout extends LinearLayout {
    private float scale = 1.0f;

    public HoroscopeHeaderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; this flag makes the scaling run.
        this.setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.scale(scale, scale, (float) w/2,(float) h/2);
        super.onDraw(canvas);
    }

    /**
     * Redraws at once; 1.0 is unscaled.
     */
    public void setScaleBoth(float s) {
        scale = s;
        invalidate();
    }
}
