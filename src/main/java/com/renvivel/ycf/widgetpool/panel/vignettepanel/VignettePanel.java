package com.renvivel.ycf.widgetpool.panel.vignettepanel;

import android.graphics.PointF;

import com.renvivel.ycf.widgetpool.common.SwipeTabBar;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;

/**
 * Touch handling for the vignette is reported as actionType values. Subclasses supply the
 * vignette's center and edge points.
 */
public abstract class VignettePanel extends BaseEffectFragment implements SwipeTabBar.OnTabChangeListener {

    public enum actionType {
        TOUCH_UNDEFINED,
        TOUCH_CENTER,
        TOUCH_CIRCLE_LEFT,
        TOUCH_CIRCLE_TOP,
        TOUCH_CIRCLE_RIGHT,
        TOUCH_CIRCLE_BOTTOM,
        TOUCH_CIRCLE_OTHER,
        TOUCH_CIRCLE_INSIDE
    }

    public abstract boolean handleTouchAction(actionType touchAction);

    public abstract PointF getCenterPoint();

    public abstract PointF getEdgePoint();

}
