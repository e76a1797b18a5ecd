/*
 * Relays scrolling to the one ScrollListener set by setOnScrollChangedListener. onTouchEvent turns
 * a touch's down and its closing up or cancel into one onScrollStart and one onScrollEnd call.
 * onScrollChanged forwards every change of the scroll offset. Both methods pass the event on to
 * the base class, so scrolling and flinging behave as usual.
 */
package com.renvivel.ycf.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A HorizontalScrollView that reports to one listener when the user's touch scroll starts and
 * ends, and every scroll position change.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {
    public interface ScrollListener {
        void onScrollStart();

        void onScrollEnd();

        void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY);
    }

    private ScrollListener scrollListener;
    /**
     * True from an ACTION_DOWN until the next ACTION_UP or ACTION_CANCEL; a repeated down while
     * true does not fire onScrollStart again, so starts and ends alternate.
     */
    private boolean touching;

    public HorizontalScrollView(Context context) {
        super(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The masked action drops the pointer index, so a second finger arrives as
        // ACTION_POINTER_DOWN and falls to default instead of starting again.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!touching) {
                    touching = true;
                    if (scrollListener != null) {
                        scrollListener.onScrollStart();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touching) {
                    touching = false;
                    if (scrollListener != null) {
                        scrollListener.onScrollEnd();
                    }
                }
                break;
            default:
                break;
        }
        // Runs for every event whatever the switch did, so the base class still scrolls and
        // flings; its result is returned unchanged.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Fires for each offset change, including a fling still moving after ACTION_UP and
        // programmatic scrolls, so onScrollChanged calls can follow onScrollEnd.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
