package w;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A transparent view laid over a screen that takes the touches on it. For every touch it tells its listener whether
 * the touch falls on one of the barrier views (the views left reachable, e.g. an anchor view); the listener's answer
 * is whether the touch is consumed. Without a listener every touch is consumed.
 */
public class BarrierView extends View {

    public interface TouchListener {
        boolean onBarrierTouch(View v, MotionEvent event, boolean isInBarrier);
    }

    private final List<View> barrierViews = new ArrayList<>();
    private final Rect rect = new Rect();
    private final int[] location = new int[2];
    private TouchListener touchListener;

    public BarrierView(Context context) {
        super(context);
    }

    public BarrierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarrierViews(Iterable<View> views) {
        barrierViews.clear();
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    barrierViews.add(view);
                }
            }
        }
    }

    public void setAnchorView(View anchorView) {
        setBarrierViews(anchorView != null ? Collections.singletonList(anchorView) : null);
    }

    public void setOnBarrierTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    private boolean isInBarrier(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        for (View view : barrierViews) {
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            view.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchListener == null || touchListener.onBarrierTouch(this, event, isInBarrier(event));
    }
}
