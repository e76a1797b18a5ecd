/*
 * A tab strip that keeps its tabs in an inner horizontal LinearLayout. Selecting a tab translates
 * that layout so the chosen tab sits centered in this frame. Children added through addView(View,
 * LayoutParams) go into the strip and add to a running content width, which widens the strip when
 * the tabs overflow. One gesture listener turns swipes, flings and taps into selectTab calls, and
 * new gestures are ignored while a selection animation runs. The strip stays invisible until the
 * first selection.
 */
package com.renvivel.ycf.widgetpool.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivel.ycf.utility.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class SwipeTabBar extends FrameLayout {
    private static final LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    private LinearLayout tabContainer = null;
    private GestureDetector gestureDetector = null;
    private SwipeGestureListener gestureListener = new SwipeGestureListener();
    private ObjectAnimator scrollAnimator = null;
    private OnTabChangeListener tabChangeListener = null;
    public int currentIndex = -1;
    /**
     * Running sum of tab widths. removeView subtracts measured widths, which equal the added
     * widths only for TextView tabs.
     */
    private int tabContentWidth = 0;

    public SwipeTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        tabContentWidth = 0;
        gestureDetector = new GestureDetector(context, gestureListener);
        // The same listener takes raw touches and feeds them to the detector, which calls back
        // into it.
        this.setOnTouchListener(gestureListener);

        // Create the tab index container
        this.tabContainer = new LinearLayout(context);
        this.tabContainer.setLayoutParams(tabLayoutParams);
        this.tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.tabContainer.setClipChildren(false);
        this.tabContainer.setAlpha(0.0f);
        // The single-argument addView does not reach the two-argument override below, so the strip
        // itself lands in this frame.
        this.addView(tabContainer);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // TextView tabs get a width measured from their text with unbounded specs. Other views
        // keep params.width as passed, and that value is added to the sum even when it is a
        // negative constant such as WRAP_CONTENT.
        if (TextView.class.isAssignableFrom(child.getClass())) {
            // Compute the text width
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            params.width = child.getMeasuredWidth();
            tabContainer.addView(child, params);
        } else {
            tabContainer.addView(child, params);
        }
        tabContentWidth += params.width;
    }

    public void selectTab(final int index, final boolean animate, final boolean notify, final Object tag) {
        if (tabContainer == null || tabContainer.getChildCount() == 0) {
            return;
        }
        // Any negative index selects the last tab, and larger ones wrap. With 4 tabs, -1 gives 3
        // and 4 gives 0, so flinging past either end wraps around.
        int tabIndex = index < 0 ? tabContainer.getChildCount() - 1 : index % tabContainer.getChildCount();
        // Reselecting the current tab does nothing, so there is no animation and no listener call.
        if (currentIndex == tabIndex) {
            return;
        }
        View tab = tabContainer.getChildAt(tabIndex);
        if (tab == null) {
            return;
        }
        // Before the first layout the frame width and tab positions are unknown, so the call is
        // retried once on the next layout pass.
        if (getWidth() == 0) {
            final int tabIndexCopy = tabIndex;
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    removeOnLayoutChangeListener(this);
                    selectTab(tabIndexCopy, animate, notify, tag);
                }
            });
            return;
        }
        // Lets the strip span all tabs when their total width exceeds its current width.
        if (tabContentWidth > tabContainer.getWidth()) {
            ViewGroup.LayoutParams params = tabContainer.getLayoutParams();
            params.width = tabContentWidth;
            tabContainer.setLayoutParams(params);
        }
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setSelected(false);
        }
        tab.setSelected(true);
        currentIndex = tabIndex;
        // The first part uses integer division. Example: a frame 400 wide and a tab 100 wide at x
        // 250 give 150 - 250 = -100, which moves the tab's left edge to 150 and centers it.
        float translationX = (getWidth() - tab.getWidth()) / 2 - tab.getX();
        if (animate) {
            // While this animator is non-null the gesture handlers ignore input, so a long drag
            // advances at most one tab per 200 ms.
            scrollAnimator = ObjectAnimator.ofFloat(tabContainer, "translationX", translationX).setDuration(200);
            scrollAnimator.addListener(new ViewAnimationUtils.EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scrollAnimator = null;
                }
            });
            scrollAnimator.start();
        } else {
            tabContainer.setTranslationX(translationX);
        }
        tabContainer.setAlpha(1.0f);
        // The listener runs only when notify is false. The gesture handlers pass false, so user
        // selections are reported.
        if (!notify && tabChangeListener != null) {
            tabChangeListener.onTabSelected(tab, tabIndex, tag);
        }
    }

    public View getTabView() {
        // Returns null while currentIndex is still -1.
        return tabContainer.getChildAt(currentIndex);
    }

    public List<View> getTabViews() {
        List<View> rets = new ArrayList<>();
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            rets.add(tabContainer.getChildAt(i));
        }
        return rets;
    }

    @Override
    public void removeView(View view) {
        if (view != null && tabContainer.indexOfChild(view) != -1) {
            tabContentWidth -= view.getMeasuredWidth();

            tabContainer.removeView(view);
        }
    }

    //
    // Public interface
    //

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        tabChangeListener = listener;
    }

    public interface OnTabChangeListener {
        void onTabSelected(View v, int tabIndex, Object tag);
    }

    //
    // Gesture Handling
    //

    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            gestureDetector.onTouchEvent(me);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (scrollAnimator != null) {
                return true;
            }
            // distanceX is the scroll distance since the last event. Dividing by e1 time
            // minus e2 time, which is negative, flips its sign to match fling direction, per
            // second. For example, 6 px at 300 ms gives -20, which moves to the next tab.
            float swipeVelocity = distanceX / (e1.getEventTime() - e2.getEventTime()) * 1000;
            if (swipeVelocity > 10 || swipeVelocity < -10) {
                // Treats the scroll as a fling with the derived velocity, so drags slower than 10
                // px per second in either direction are ignored.
                onFling(e1, e2, swipeVelocity, 0);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (scrollAnimator == null) {
                // Positive velocity, a rightward swipe, selects the previous tab; negative
                // velocity selects the next.
                selectTab(currentIndex + (velocityX > 0 ? -1 : 1), true, false, null);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (scrollAnimator != null) {
                return true;
            }

            // Find the item for the clicked location
            float x = e.getX() - tabContainer.getTranslationX();
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                View child = tabContainer.getChildAt(i);
                if (child.getLeft() <= x && child.getRight() >= x) {
                    selectTab(i, true, false, null);
                }
            }
            return true;
        }
    }
}
