/*
 * Runs a first-launch tutorial that ends by opening the camera activity from
 * Globals.getFunCamActivityClass(). onCreate picks a setup from the size of pageLayouts. With more
 * than one entry it builds a ViewPager with indicator dots, arrow buttons and a touch overlay;
 * otherwise the sticker page becomes the whole content. Both setups set a preference flag. In the
 * paged setup, pageChangeListener writes currentPage and the selected indicator, while
 * updateArrowVisibility and GestureTouchListener read currentPage, so setupTutorialPages must
 * assign every view before it invokes the listener.
 */
package com.renvivel.ycf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.common.collect.ImmutableList;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.NewBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.utility.BaseTask;
import com.renvivel.ycf.utility.ViewName;

import java.util.List;

public class OpeningTutorialActivity extends NewBaseActivity {

    /**
     * Page order equals pager position. With this single entry onCreate takes the setupSinglePage
     * path, and adding a layout switches it to the paged setup.
     */
    private static final List<Integer> pageLayouts = ImmutableList.of(
        R.layout.opening_tutorial_page_fun_sticker
    );

    /**
     * Written only by onPageSelected; it decides which arrows show and whether a right-half tap
     * closes the tutorial.
     */
    private int currentPage;

    private ViewPager viewPager;

    private View leftArrow, rightArrow;

    private LinearLayout indicatorLayout;

    /**
     * Serves both the standalone page and pager pages; starting the camera also finishes this
     * activity.
     */
    private void bindStickerClick(View pageView) {
        // press stickerVideoView to start stickerPage
        View thumbView = pageView.findViewById(R.id.funStickerVideoView);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OpeningTutorialActivity.this, Globals.getFunCamActivityClass());
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Adds one indicator per page. Passing the parent with attachToRoot false gives the view its
     * layout params, and addView attaches it. Nothing happens if the layout was not found.
     */
    private void addIndicators (int pageCount) {
        if (indicatorLayout == null) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < pageCount; i++) {
            ImageView indicatorView = (ImageView)layoutInflater.inflate(
                R.layout.view_item_tutorial_indicator, indicatorLayout, false);
            indicatorLayout.addView(indicatorView);
        }
    }

    private void setupTutorialPages() {
        setContentView(R.layout.activity_opening_tutorial);

        final TutorialPagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter();

        viewPager = (ViewPager)findViewById(R.id.tutorialViewPager);
        indicatorLayout = (LinearLayout)findViewById(R.id.tutorialIndicatorView);

        // add indicators
        addIndicators(tutorialPagerAdapter.getCount());
        // -1 is a initial value for pageChangeListener
        indicatorLayout.setTag(-1);
        // select the first indicator for init status
        View indicatorView = indicatorLayout.getChildAt(0);
        if (indicatorView != null) {
            indicatorView.setSelected(true);
        }

        viewPager.setAdapter(tutorialPagerAdapter);

        viewPager.setOnPageChangeListener(pageChangeListener);

        leftArrow = findViewById(R.id.leftArrowBtn);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping past either end is harmless because ViewPager clamps the item to the
                // adapter range.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });
        rightArrow = findViewById(R.id.rightArrowBtn);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });

        // The overlay takes all touches, forwarding them to the pager for swipes and detecting
        // taps on each half.
        View adornGestureView = findViewById(R.id.tutorialGestureView);
        adornGestureView.setOnTouchListener(new GestureTouchListener());

        // Sets currentPage and the first indicator. With the tag at -1 the check against position
        // 0 fails, getChildAt(-1) returns null so nothing is deselected, child 0 is selected and
        // the tag becomes 0.
        pageChangeListener.onPageSelected(0);
    }

    private void setupSinglePage() {
        setContentView(R.layout.opening_tutorial_page_fun_sticker);
        bindStickerClick(getWindow().getDecorView());
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // auto-hide arrow when press to scroll
            if (positionOffset > 0 || positionOffsetPixels > 0) {
                updateArrowVisibility(true);
            } else {
                // An offset of 0 means the pager rests exactly on a page, so the arrows are
                // reshown for currentPage.
                updateArrowVisibility(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Settling counts as released, so the arrows return as soon as a swipe is let go, not
            // when the animation ends.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                updateArrowVisibility(true);
            } else if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) {
                updateArrowVisibility(false);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;

            // update indicator
            if (position >= indicatorLayout.getChildCount()) {
                return;
            }
            // The tag holds the index of the selected indicator. Example: moving from page 1 to 2
            // deselects child 1, selects child 2 and stores 2.
            Integer currentIndicatorPosition = (Integer)indicatorLayout.getTag();
            if (currentIndicatorPosition != null) {
                if (currentIndicatorPosition == position) {
                    return;
                }
                View lastIndicatorView = indicatorLayout.getChildAt(currentIndicatorPosition);
                if (lastIndicatorView != null) {
                    lastIndicatorView.setSelected(false);
                }
            }
            View indicatorView = indicatorLayout.getChildAt(position);
            if (indicatorView != null) {
                indicatorView.setSelected(true);
            }
            indicatorLayout.setTag(position);
        }
    };

    /**
     * true hides both arrows. false shows an arrow only where a move in that direction exists.
     * With 3 pages, page 0 shows right only, page 1 both, page 2 left only. With one page both
     * stay hidden. The null check covers the single-page path, where the arrows are never
     * assigned.
     */
    private void updateArrowVisibility(boolean hidden) {
        if (leftArrow == null || rightArrow == null)
            return;

        if (hidden) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
            return;
        }

        int count = viewPager.getAdapter().getCount();
        int current = currentPage;

        // disable all arrow when only single page
        if (count <= 1) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            if (current <= 0) {
                // disable left arrow for head page
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else if (current >= count - 1) {
                // disable right arrow for tail page
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (pageLayouts.size() > 1)
            setupTutorialPages();
        else
            setupSinglePage();

        // Set in either setup, so the tutorial counts as shown once it has been opened.
        PreferenceHelper.putBoolean("HAD_SHOWN_OPENING_TUTORIAL_V_1_0_0", true);
    }

    @Override
    protected void onPause() {
        Globals.getInstance().setCurrentViewName(ViewName.openingTutorial);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.getInstance().setCurrentViewName(null);
    }

    private class TutorialPagerAdapter extends PagerAdapter {

        private void initPageView(int layoutResId, View viewItem) {
            // add click event for each page
            if (layoutResId == R.layout.opening_tutorial_page_fun_sticker) {
                bindStickerClick(viewItem);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return pageLayouts.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page when notifyDataSetChanged
            // is called.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            int layoutResId = pageLayouts.get(position);
            // Inflated with no parent, so the container supplies layout params when it adds the
            // view. The returned view is the page's key, which is why isViewFromObject compares by
            // identity.
            View viewItem = inflater.inflate(layoutResId, null);

            initPageView(layoutResId, viewItem);

            container.addView(viewItem);

            return viewItem;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Each touch goes straight to the ViewPager for swiping, and a copy goes through the Handler
     * to BaseTask, which reports confirmed single taps back here.
     */
    private class GestureTouchListener implements View.OnTouchListener, BaseTask.TapConfirmListener {

        private final BaseTask gestureHelper = new BaseTask(getResources());

        private final Handler handler;

        private View touchedView;

        /**
         * Set once the tutorial starts closing and never reset, so later confirmed taps cannot
         * launch the camera again.
         */
        private boolean tapDisabled;

        GestureTouchListener() {
            gestureHelper.setTapListener(this);
            // Handler(Callback) binds to the constructing thread's looper, here the main thread,
            // so gesture detection runs after onTouch returns.
            handler = new Handler(new MotionHandlerCallback());
        }

        void disableTaps() {
            tapDisabled = true;
        }

        @Override
        public void onSingleTapConfirmed(MotionEvent e) {
            if (tapDisabled)
                return;

            // touchedView is set by onTouch before any tap is confirmed. On a 1080-pixel-wide
            // overlay, x = 540 counts as left. performClick reuses the arrow listeners even while
            // the arrows are hidden.
            if (e.getX() <= touchedView.getWidth() / 2) {
                leftArrow.performClick();
            } else {
                int count = viewPager.getAdapter().getCount();
                // click event on the last page will go to the sticker page (close tutorial)
                if (currentPage >= count - 1) {
                    disableTaps();
                    Intent intent = new Intent(OpeningTutorialActivity.this, Globals.getFunCamActivityClass());
                    startActivity(intent);
                    finish();
                } else {
                    rightArrow.performClick();
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchedView = v;
            viewPager.dispatchTouchEvent(event);
            // The framework may recycle the original after onTouch returns, so a copy is queued
            // and handleMessage recycles it after BaseTask has used it.
            MotionEvent copy = MotionEvent.obtain(event);
            Message message = handler.obtainMessage(MotionHandlerCallback.DO_ON_TOUCH, copy);
            handler.sendMessage(message);
            return true;
        }

        private class MotionHandlerCallback implements Handler.Callback {

            private static final int DO_ON_TOUCH = 2;

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == DO_ON_TOUCH) {
                    MotionEvent event = (MotionEvent)msg.obj;
                    gestureHelper.onTouchEvent(event);
                    event.recycle();
                    return true;
                }
                return false;
            }
        }
    }
}
