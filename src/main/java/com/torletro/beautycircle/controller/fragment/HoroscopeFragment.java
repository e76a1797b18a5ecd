/*
 * Shows a horoscope screen with two tabs sharing one list: a looks tab, and a fortune tab that
 * adds a looping sign pager and a daily horoscope child fragment above its posts. onCreate picks
 * the starting sign and tab from the launching intent, and onCreateView builds the views and calls
 * setupTabs. selectTab then creates each tab's adapter on first use, attaches it to the list and
 * moves the sliding indicator. Swiping the pager calls onSignChanged, which reloads the fortune
 * adapter and turns the daily fragment to that sign. The account and brand-event listeners, and
 * the expiry checks in onResume, only set forceRefresh; the reload happens when the flagged
 * adapter is shown.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.DimenIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.adapter.HoroscopeFragmentPagerAdapter;
import com.torletro.beautycircle.controller.adapter.HoroscopeListAdapter;
import com.torletro.beautycircle.controller.adapter.PfHoroscopeLooksListAdapter;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.controller.clflurry.HoroscopeEvent;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.HoroscopeUtils;
import com.torletro.beautycircle.utility.RefreshManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.android.DeviceUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResUtils;

import java.util.Objects;

public class HoroscopeFragment extends PageableListViewFragment {
    /**
     * Entry i must be the sign shown on header page i modulo 12, because onPageSelected indexes
     * this array with that value.
     */
    private final int[] horoscopeTitles = {
        StringResourceIds.bc_horoscope_title_aquarius, StringResourceIds.bc_horoscope_title_pisces, StringResourceIds.bc_horoscope_title_aries,
        StringResourceIds.bc_horoscope_title_taurus, StringResourceIds.bc_horoscope_title_gemini, StringResourceIds.bc_horoscope_title_cancer,
        StringResourceIds.bc_horoscope_title_leo, StringResourceIds.bc_horoscope_title_virgo, StringResourceIds.bc_horoscope_title_libra,
        StringResourceIds.bc_horoscope_title_scorpio, StringResourceIds.bc_horoscope_title_sagittarius, StringResourceIds.bc_horoscope_title_capricorn
    };

    /**
     * Parallel to horoscopeTitles, in the same sign order.
     */
    private final int[] horoscopeDates = {
        StringResourceIds.bc_horoscope_title_aquarius_date, StringResourceIds.bc_horoscope_title_pisces_date, StringResourceIds.bc_horoscope_title_aries_date,
        StringResourceIds.bc_horoscope_title_taurus_date, StringResourceIds.bc_horoscope_title_gemini_date, StringResourceIds.bc_horoscope_title_cancer_date,
        StringResourceIds.bc_horoscope_title_leo_date, StringResourceIds.bc_horoscope_title_virgo_date, StringResourceIds.bc_horoscope_title_libra_date,
        StringResourceIds.bc_horoscope_title_scorpio_date, StringResourceIds.bc_horoscope_title_sagittarius_date, StringResourceIds.bc_horoscope_title_capricorn_date
    };
    private HoroscopeListAdapter followingAdapter;
    private PfHoroscopeLooksListAdapter looksAdapter;
    private View toolBarSelector, looksTextView, fortuneTextView, headerOuter;
    private View rootView;
    private String sign;
    /**
     * 0 is the looks tab and 1 the fortune tab.
     */
    private int tabIndex;
    private int horoscopeIndex;
    /**
     * Package-private so FollowingStateListener can check whether the daily horoscope is ready.
     */
    DailyHoroscopeFragment dailyFragment;
    public HoroscopeFragmentPagerAdapter headerAdapter;
    public ViewPager headerPager;
    /**
     * Written by the two state listeners, so that selectTab can restore the empty view of
     * whichever tab becomes visible.
     */
    boolean followingLoading, followingEmpty, looksLoading, looksEmpty;

    /**
     * Stays false until the first page selection, so that selection is not logged as a user
     * scroll.
     */
    private boolean bannerScrolled = false;

    /**
     * Only marks the adapters stale; onResume or selectTab does the reload.
     */
    private AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged(UserInfo userInfo) {
            Log.d();
            if (followingAdapter != null)
                followingAdapter.forceRefresh = true;
            if (looksAdapter != null)
                looksAdapter.forceRefresh = true;
        }
    };

    private RefreshManager.RefreshListener brandEventListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefresh(Bundle bundle) {
            Log.d("mOnBrandEventChange");
            if (followingAdapter != null)
                followingAdapter.forceRefresh = true;
            if (looksAdapter != null)
                looksAdapter.forceRefresh = true;
        }
    };

    // Scales and moves the selector under the selected tab, waiting for layout when sizes are not known yet.
    private void alignIndicator(final boolean fortune) {
        // Returns early when setupTabs has not found the views yet.
        if (toolBarSelector == null || looksTextView == null || fortuneTextView == null) {
            return;
        }

        int selectorWidth = toolBarSelector.getWidth();
        int fortuneWidth = fortuneTextView.getWidth();
        // Each zero width registers a one-shot layout listener that removes itself and retries.
        // The early returns mean only one listener is waiting at a time.
        if (fortuneWidth == 0) {
            fortuneTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    alignIndicator(fortune);
                }
            });
            return;
        }

        int looksWidth = looksTextView.getWidth();
        if (looksWidth == 0) {
            looksTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    alignIndicator(fortune);
                }
            });
            return;
        }

        if (selectorWidth == 0) {
            toolBarSelector.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    alignIndicator(fortune);
                }
            });
            return;
        }

        // For example, a 100 px selector and a widest label of 150 px give a scale of 1.5. A tab
        // parent at left 300 with width 200 gives targetX 300 + 100 - 75 = 325.
        int width = Math.max(fortuneWidth, looksWidth);
        View view = fortune ? fortuneTextView : looksTextView;
        View tagView = (View) view.getParent();
        float scale = (float) width / selectorWidth;
        float targetX = tagView.getLeft() + tagView.getWidth() / 2.0f - width / 2.0f;

        // Cancelling first stops a quick second tap from finishing at the previous tab's position.
        toolBarSelector.animate().cancel();
        toolBarSelector.setPivotX(0);
        toolBarSelector.setScaleX(scale);
        // When the selector is already shown it slides over 200 ms. On the first alignment it
        // jumps into place and only then becomes visible.
        if (toolBarSelector.getVisibility() == View.VISIBLE) {
            toolBarSelector.animate().translationX(targetX).setDuration(200).start();
        } else {
            toolBarSelector.setScaleX(scale);
            toolBarSelector.setTranslationX(targetX);
            toolBarSelector.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new daily fragment on each call and replaces the old one. The container stays
     * hidden until the child reports ready, and then the empty view is cleared.
     */
    private void showDailyFragment() {
        dailyFragment = new DailyHoroscopeFragment();
        final View dailyView = rootView.findViewById(BeautyCircleResourceIds.bc_daily_horoscope);
        dailyView.setVisibility(View.GONE);
        Bundle arguments = new Bundle();
        arguments.putBoolean("BUNDLE_KEY_FAKE_INFINITY", false);
        arguments.putBoolean("BUNDLE_KEY_AUTO_ROTATION", false);
        arguments.putBoolean("BUNDLE_KEY_MANUAL_ROTATION", false);
        arguments.putBoolean("BUNDLE_KEY_YMK_LAUNCHER_MODE", false);
        arguments.putInt("BUNDLE_KEY_HOROSCOPE_INDEX", horoscopeIndex);
        dailyFragment.setArguments(arguments);

        // requireNonNull throws if the fragment has no fragment manager.
        FragmentTransaction transaction = Objects.requireNonNull(getFragmentManager()).beginTransaction();
        transaction.replace(BeautyCircleResourceIds.bc_daily_horoscope, dailyFragment);
        transaction.commit();

        dailyFragment.runWhenReady(new Runnable() {
            @Override
            public void run() {
                dailyView.setVisibility(View.VISIBLE);
                updateEmptyView(false, false);
            }
        }, null);
    }

    /**
     * A sign from the intent takes precedence. Without a stored birthday, the current time is
     * used, so the sign defaults to today's.
     */
    private void initSign() {
        Long birthday = HoroscopeUtils.getBirthdayMillis();
        if (birthday == null) {
            birthday = System.currentTimeMillis();
        }
        if (sign == null) {
            sign = HoroscopeUtils.getZodiacSignAt(birthday);
        }
        horoscopeIndex = HoroscopeUtils.indexOfSign(sign);
    }

    private void setupHeaderPager() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        headerPager = rootView.findViewById(BeautyCircleResourceIds.bc_horo_header_view_pager);

        // The header pages are managed by the activity's fragment manager, not this fragment's
        // child manager.
        headerAdapter = new HoroscopeFragmentPagerAdapter(activity, activity.getSupportFragmentManager());
        headerPager.setAdapter(headerAdapter);
        headerPager.setPageTransformer(false, headerAdapter);
        // Keeps five pages on each side alive, so the neighbouring tagged views that
        // updateBannerSelection looks up usually exist.
        headerPager.setOffscreenPageLimit(5);
        // The negative margin lets neighbouring pages overlap into view. For example, a 1080 px
        // screen with 90dp at 270 px gives a margin of -810.
        int pageMargin = DeviceUtils.getScreenWidth() - ResUtils.dimenPx(DimenIds.f90dp);
        headerPager.setPageMargin(-pageMargin);

        headerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The highlight moves to the next page once a swipe is past halfway. For example,
                // position 6003 with offset 0.6 highlights 6004.
                if (positionOffset > 0.5f) {
                    updateBannerSelection(position + 1);
                } else {
                    updateBannerSelection(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (bannerScrolled)
                    new HoroscopeEvent("scroll_banner");
                bannerScrolled = true;

                // Maps the large virtual index onto the arrays. Since 6000 is a multiple of 12,
                // page 6003 gives index 3.
                position %= 12;
                TextView dateTextView = rootView.findViewById(BeautyCircleResourceIds.horoscope_date);
                dateTextView.setText(horoscopeDates[position]);
                TextView nameTextVeiw = (TextView) rootView.findViewById(BeautyCircleResourceIds.horoscope_name);
                nameTextVeiw.setText(horoscopeTitles[position]);
                // Relies on followingAdapter and dailyFragment already existing, which selectTab
                // sets up before calling setupHeaderPager.
                onSignChanged(position);
            }
        });
        // Starting at 6000 plus the index lands on the current sign and leaves thousands of pages
        // to scroll back through.
        headerPager.setCurrentItem(horoscopeIndex + 6000);
    }

    private void setupTabs() {
        toolBarSelector = rootView.findViewById(BeautyCircleResourceIds.HoroscopeToolBarSelector);
        looksTextView = rootView.findViewById(BeautyCircleResourceIds.bc_horo_look_text);
        fortuneTextView = rootView.findViewById(BeautyCircleResourceIds.bc_horo_fortune_text);
        // headerView is the list header that setupListView inflates, so this method must run after
        // setupListView.
        headerOuter = headerView.findViewById(BeautyCircleResourceIds.bc_horo_header_outer);

        looksTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0, true);
            }
        });
        fortuneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1, true);
            }
        });

        // Opens whichever tab onCreate chose from the intent.
        selectTab(tabIndex, true);
    }

    private void selectTab(final int selectedIndex, boolean initialize) {
        looksTextView.setSelected(selectedIndex == 0);
        fortuneTextView.setSelected(selectedIndex == 1);
        alignIndicator(selectedIndex == 1);
        tabIndex = selectedIndex;

        if (selectedIndex == 0) {
            if (headerOuter != null)
                headerOuter.setVisibility(View.GONE);
            updateEmptyView(looksLoading, looksEmpty);
            if (looksAdapter != null) {
                // Both adapters share one list view, so the reused adapter is attached to it
                // again. It reloads only if flagged and not already loading.
                looksAdapter.setListView(listView);
                if (looksAdapter.forceRefresh && !looksAdapter.isLoading())
                    looksAdapter.reload();
            } else {
                // A new looks adapter starts loading only when initialize is true.
                looksAdapter = new PfHoroscopeLooksListAdapter(getActivity(), listView, LayoutRes.bc_view_item_horoscope, looksListener);
                if (initialize)
                    looksAdapter.reload();
            }
            // The inherited adapter field tracks the visible tab's adapter, and onResume reloads
            // only that one.
            adapter = looksAdapter;
        } else {
            if (headerOuter != null) {
                if (dailyFragment == null) {
                    showDailyFragment();
                }
                // While the fortune posts are loading, the pager and daily header stay hidden.
                headerOuter.setVisibility(followingLoading ? View.GONE : View.VISIBLE);
            }
            updateEmptyView(followingLoading, followingEmpty);
            if (followingAdapter != null) {
                followingAdapter.setListView(listView);
                if (followingAdapter.forceRefresh && !followingAdapter.isLoading()) {
                    followingAdapter.reload();
                }
            } else {
                // The adapter must exist before setupHeaderPager, because the pager's selection
                // callback calls onSignChanged, which reloads this adapter.
                followingAdapter = new HoroscopeListAdapter(getActivity(), listView, LayoutRes.bc_view_item_following_post, followingListener);
                setupHeaderPager();
                followingAdapter.setCacheEnabled(false);
                followingAdapter.reload();
            }
            adapter = followingAdapter;
        }
        ((androidx.recyclerview.widget.RecyclerView) listView).scrollToPosition(0);
        ((androidx.recyclerview.widget.RecyclerView) listView).startNestedScroll(androidx.core.view.ViewCompat.SCROLL_AXIS_VERTICAL);
        ((androidx.recyclerview.widget.RecyclerView) listView).fling(0, -ViewConfiguration.get(getActivity()).getScaledMaximumFlingVelocity());
        ((androidx.recyclerview.widget.RecyclerView) listView).setNestedScrollingEnabled(true);
        // The list was just scrolled to the top for the new tab, so footer visibility is
        // recomputed against that position.
        updateFooterVisibility(listView, scrollToTopButton);
    }

    /**
     * Selects the centre item and clears two on each side. For example, 6005 clears tags 3, 4, 6
     * and 7 and selects 5.
     */
    private void updateBannerSelection(int currentPosition) {
        setHeaderItemSelected(currentPosition - 2, false);
        setHeaderItemSelected(currentPosition - 1, false);
        setHeaderItemSelected(currentPosition, true);
        setHeaderItemSelected(currentPosition + 1, false);
        setHeaderItemSelected(currentPosition + 2, false);
    }

    private void setHeaderItemSelected(int position, boolean selected) {
        // Negative positions are skipped because the modulo would produce negative tags.
        if (position < 0) {
            return;
        }
        int v = position % 12;
        // Searches the whole window hierarchy for a view whose tag equals the boxed sign index. A
        // page that was not created is simply skipped.
        View view = headerPager.getRootView().findViewWithTag(v);
        if (view != null) {
            view.setSelected(selected);
        }
    }

    /**
     * Keeps sign, horoscopeIndex, the fortune posts and the daily page in step with the pager.
     */
    private void onSignChanged(int position) {
        horoscopeIndex = position;
        sign = HoroscopeUtils.getSignName(position);

        followingAdapter.setHoroscopeIndex(horoscopeIndex);
        followingAdapter.reload();
        dailyFragment.setPage(horoscopeIndex);
    }

    /**
     * Does nothing until the fortune tab has created the pager.
     */
    public void setHeaderPage(int page) {
        if (headerPager != null)
            headerPager.setCurrentItem(page);
    }

    @Override
    public void refreshPage() {
        if (tabIndex == 0) {
            if (looksAdapter != null && !looksAdapter.isLoading())
                looksAdapter.reload();
        } else {
            // The cached posts are dropped before the reload. The daily fragment is rebuilt even
            // when the adapter is busy.
            if (followingAdapter != null && !followingAdapter.isLoading()) {
                followingAdapter.clearCache();
                followingAdapter.reload();
            }
            showDailyFragment();
        }
    }

    @Override
    public void updateEmptyView(boolean shouldShow, boolean isEmpty) {
        super.updateEmptyView(shouldShow, isEmpty);
        // On the fortune tab, the header is hidden whenever the loading or empty view is showing.
        // The daily fragment's ready callback passes false and so reveals it.
        if (tabIndex == 1 && headerOuter != null) {
            headerOuter.setVisibility(shouldShow ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                // A non-empty sign extra opens the fortune tab. Otherwise, or without an intent,
                // tabIndex stays 0 and the looks tab opens.
                sign = intent.getStringExtra("sign");
                tabIndex = TextUtils.isEmpty(sign) ? 0 : 1;
            }
        }
        initSign();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.bc_fragment_pf_horoscope, container, false);
        setupListView(inflater, rootView, LayoutRes.bc_view_header_horoscope, LayoutRes.bc_view_footer);
        BaseActivity activity = (BaseActivity)getActivity();
        if (activity != null) {
            // setupTabs only runs when the host activity is present.
            activity.getTopBar().setButtons(TopBarFragment.BUTTON_BACK, TopBarFragment.Anchor.DEFAULT, 0,0);
            setupTabs();
            activity.setTopBarTitle(StringResourceIds.bc_horoscope_title);
        }
        setupCreatePostButton(rootView, true, false, false);

        showEmptyView(rootView, 0, true);

        // Registered per view, and removed again in onDestroyView.
        AccountManager.addListener(accountListener);
        RefreshManager.brandEvent.addListener(brandEventListener);
        dispatchBottomBarCreated();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        AccountManager.removeListener(accountListener);
        RefreshManager.brandEvent.removeListener(brandEventListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Expired adapters are only flagged here. The hidden tab's adapter reloads when selectTab
        // shows it.
        if (followingAdapter != null && followingAdapter.shouldRefresh()) {
            followingAdapter.forceRefresh = true;
            Log.d("Set ForcedRefresh by refresh expired.");
        }
        if (looksAdapter != null && looksAdapter.shouldRefresh()) {
            looksAdapter.forceRefresh = true;
            Log.d("Set ForcedRefresh by refresh expired.");
        }
        if (adapter != null && adapter.forceRefresh) {
            adapter.reload();
        }
        new HoroscopeEvent("show");
    }

    /**
     * Listeners
     */
    private final PostActionListener looksListener = new LooksStateListener(this);
    /**
     * Both listeners are inner AdapterCallback instances bound to this fragment, created before
     * onCreate runs.
     */
    private final PostActionListener followingListener = new FollowingStateListener(this);
}
