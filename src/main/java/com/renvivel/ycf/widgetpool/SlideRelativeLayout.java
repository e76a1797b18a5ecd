/*
 * A RelativeLayout that moves itself vertically by yFraction times its height, postponing the move
 * until just before drawing when no height has been laid out yet.
 */
package com.renvivel.ycf.widgetpool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class SlideRelativeLayout extends RelativeLayout {

    private float yFraction = 0f;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SlideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public float getYFraction() {
        return this.yFraction;
    }

    public void setYFraction(float yFraction) {
        this.yFraction = yFraction;
        // Height is unknown before layout; apply the stored fraction just before the first draw.
        if (getHeight() == 0) {
            // The null check keeps a single pending listener, so repeated calls before layout do
            // not stack registrations.
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first so it runs only once, then reapplies
                        // the newest stored fraction; returning true lets the current draw go
                        // ahead.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        preDrawListener = null;
                        setYFraction(SlideRelativeLayout.this.yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
            return;
        }

        // Height 300 with fraction 1.0 gives 300, shifting the layout down by its full height.
        float translationY = getHeight() * yFraction;
        setTranslationY(translationY);
    }

    public SlideRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
