/*
 * Shows the day's horoscope posts in a pager that can turn by itself. loadHoroscope gets the data,
 * either from a per-user cache in launcher mode or from HoroscopeUtils, and passes it to
 * applyHoroscope. applyHoroscope then calls setupHoroscopePager, which builds a fresh adapter,
 * page listener and AutoRotator on each load and then runs the pending ready callback. An account
 * change, or the first resume on a new day, starts a new load. Rotation steps and callbacks are
 * posted to one main-thread handler, so they run on the UI thread and can be removed from it.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.adapter.DailyHoroscopeAdapter;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.HoroscopeUtils;
import com.torletro.beautycircle.view.widgetpool.common.NonSwipableViewPager;
import com.torletro.beautycircle.model.Cache;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.AppContext;
import com.pf.common.cache.SameDayCachePolicy;
import com.pf.common.database.CacheDatabase;
import com.pf.common.utility.DateTimeUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.Date;
import java.util.Objects;

public class DailyHoroscopeFragment extends Fragment {
    /**
     * Each key is read once in readArguments and overrides its field's default only when the
     * bundle holds it.
     */
    private static final String BUNDLE_KEY_FAKE_INFINITY = "BUNDLE_KEY_FAKE_INFINITY";
    private static final String BUNDLE_KEY_AUTO_ROTATION = "BUNDLE_KEY_AUTO_ROTATION";
    private static final String BUNDLE_KEY_MANUAL_ROTATION = "BUNDLE_KEY_MANUAL_ROTATION";
    private static final String BUNDLE_KEY_YMK_LAUNCHER_MODE = "BUNDLE_KEY_YMK_LAUNCHER_MODE";
    private static final String BUNDLE_KEY_HOROSCOPE_INDEX = "BUNDLE_KEY_HOROSCOPE_INDEX";
    /** Time between two auto-rotation steps, in ms (the feed's slide shows also turn every 5 s). */
    private static final long ROTATE_INTERVAL_MS = 5000;
    /**
     * Rotation steps and the pending callbacks are all posted here, so AutoRotator.stop can take
     * back a step that has not run yet.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DailyHoroscopeAdapter horoscopeAdapter;
    private AutoRotator rotator;
    private NonSwipableViewPager viewPager;
    private boolean autoRotate;
    private boolean manualRotation = true;
    private boolean adapterReady;
    private boolean fakeInfinity = true;
    private boolean ymkLauncherMode = true;
    /**
     * A negative value means the start page comes from the sign index in the loaded data.
     */
    private int horoscopeIndex = -1;
    /**
     * Kept so that every rebuild of the pager shows the greeting again in its last requested
     * state.
     */
    private boolean greetingVisible = true;
    /**
     * These callbacks wait for a load to finish; each one is posted at most once and then set to
     * null.
     */
    private Runnable pendingOnReady;
    private Runnable pendingOnEmpty;
    private Runnable pendingOnCancel;
    /**
     * Starts at 0, which is not today's date, so the first onResume always loads.
     */
    private long lastLoadTime;
    /**
     * While this is set, loadHoroscope skips the launcher cache and queries fresh data.
     */
    private boolean needsRefresh;
    private long imageStartTime;
    private Runnable pendingImageReady;

    /**
     * A do-nothing default; pagerChangeListener forwards every pager event to it.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener();
    /**
     * Kept so the next setup can remove it before adding a new one; otherwise listeners would pile
     * up on the pager.
     */
    private ViewPager.OnPageChangeListener pagerChangeListener;
    /**
     * Passed to every new adapter that setupHoroscopePager builds.
     */
    private DailyHoroscopeAdapter.DailyHoroscopeListener style = DailyHoroscopeAdapter.DailyHoroscopeListener.NONE;

    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged(UserInfo userInfo) {
            // Before the first pager setup there is nothing shown, so the account change is
            // ignored.
            if (horoscopeAdapter != null) {
                if (isResumed()) {
                    // The flag is set around the call so this load skips the cache of the previous
                    // user state, then cleared.
                    needsRefresh = true;
                    loadHoroscope();
                    needsRefresh = false;
                } else {
                    // While the fragment is not resumed, the reload waits for onResume, which
                    // checks this flag.
                    needsRefresh = true;
                }
            }
        }
    };

    /**
     * Moves the pager forward one page every ROTATE_INTERVAL_MS. It does so only while autoRotate
     * is set and there is no account token; the first step that finds otherwise ends the steps.
     */
    public class AutoRotator {
        private final ViewPager pager;
        private final Runnable rotateTask = new Runnable() {
            @Override
            public void run() {
                // Each step checks again that the fragment is still attached and the adapter has
                // more than one page; if any check fails, the task is not posted again.
                if (autoRotate && !isLoggedIn()
                        && isAdded() && !isRemoving()
                        && pager.getAdapter() != null
                        && pager.getAdapter().getCount() > 1) {
                    // At the largest position the pager can't move forward, so it jumps back to
                    // the middle without animation.
                    if (Integer.MAX_VALUE == pager.getCurrentItem()) {
                        // Wrap back to the middle of the fake-infinite range
                        pager.setCurrentItem(Integer.MAX_VALUE / 2);
                    } else {
                        int nextIndex = pager.getCurrentItem() + 1;
                        pager.setCurrentItem(nextIndex, true);
                    }
                    // The task posts itself again only after a step that moved the pager.
                    handler.postDelayed(this, ROTATE_INTERVAL_MS);
                }
            }
        };

        public void start() {
            // stop() runs first, so a second start never leaves two steps queued.
            autoRotate = true;
            stop();
            handler.postDelayed(rotateTask, ROTATE_INTERVAL_MS);
        }

        public void stop() {
            // Only the queued step is removed; autoRotate stays set, so the drag listener can call
            // start() again when the drag ends.
            handler.removeCallbacks(rotateTask);
        }

        private AutoRotator(ViewPager pager) {
            this.pager = pager;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(LayoutRes.bc_fragment_daily_horoscope, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onResume, so the first load already uses the bundle's modes and start index.
        readArguments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life; onDestroy removes the same listener.
        AccountManager.addListener(accountListener);
    }

    @Override
    public void onDestroy() {
        AccountManager.removeListener(accountListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: lastLoadTime 0 gives a Date at the epoch, isToday is false, so a load runs; a
        // load earlier today with no refresh request skips it.
        if (!DateTimeUtils.isToday(new Date(lastLoadTime)) || needsRefresh) {
            loadHoroscope();
            needsRefresh = false;
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            fakeInfinity = bundle.getBoolean(BUNDLE_KEY_FAKE_INFINITY, fakeInfinity);
            autoRotate = bundle.getBoolean(BUNDLE_KEY_AUTO_ROTATION, autoRotate);
            manualRotation = bundle.getBoolean(BUNDLE_KEY_MANUAL_ROTATION, manualRotation);
            ymkLauncherMode = bundle.getBoolean(BUNDLE_KEY_YMK_LAUNCHER_MODE, ymkLauncherMode);
            horoscopeIndex = bundle.getInt(BUNDLE_KEY_HOROSCOPE_INDEX, horoscopeIndex);
        }
    }

    public final <V extends View> V findView(int resId) {
        // Throws a NullPointerException when the view is gone; the generic return lets callers
        // assign to a View subtype without a cast.
        return Objects.requireNonNull(getView()).findViewById(resId);
    }

    public boolean isAdapterReady() {
        // Becomes true at the first pager setup and is never set back to false.
        return adapterReady;
    }

    public void loadHoroscope() {
        // Stamped at the start of the call, so even a load that fails counts for today in
        // onResume.
        lastLoadTime = System.currentTimeMillis();

        // The user id in the key keeps one account's cached horoscope apart from another's.
        final String kCacheId = "CUSTOM_KEY_LAST_LAUNCHER_HOROSCOPE_CACHE_" + AccountManager.getUserId();
        final boolean isLauncher = ymkLauncherMode;
        HoroscopeUtils.DailyHoroscope cachedLauncherResult = null;
        // The cache is consulted only in launcher mode and only when no refresh was asked for; any
        // exception while reading falls through to the network query.
        if (isLauncher && !needsRefresh) {
            try {
                Cache cache = CacheDatabase.getInstance().getCache(kCacheId);
                if (!new SameDayCachePolicy().isCacheValid(cache.lastModified, kCacheId)) {
                    cachedLauncherResult = Model.fromJson(HoroscopeUtils.DailyHoroscope.class, cache.data);
                } else {
                    CacheDatabase.getInstance().remove(kCacheId);
                }
            } catch (Exception e) {
                // A missing or unreadable cache falls back to a network query
            }
        }

        // With cached data the screen is filled at once; the fresh result is only written to the
        // cache for the next load and does not change the shown pager.
        if (cachedLauncherResult != null) {
            Log.d("Launcher Horoscope has cache");
            applyHoroscope(cachedLauncherResult);
            HoroscopeUtils.fetchDailyHoroscope(isLauncher, true)
                    .done(new PromisedTask.TaskCallback<HoroscopeUtils.DailyHoroscope>() {
                        @Override
                        protected void onDone(HoroscopeUtils.DailyHoroscope result) {
                            if (result != null && result.posts != null) {
                                Log.d("Launcher Horoscope update cache");
                                CacheDatabase.getInstance().put(kCacheId, result.toString());
                            }
                        }
                    });

        } else {
            Log.d("Launcher Horoscope no cache, query data");
            // Without cached data the screen waits for this query; failure or an empty result
            // releases the pending empty and cancel callbacks.
            HoroscopeUtils.fetchDailyHoroscope(isLauncher, false)
                    .done(new PromisedTask.TaskCallback<HoroscopeUtils.DailyHoroscope>() {
                        @Override
                        protected void onError(int status) {
                            if (pendingOnCancel != null) {
                                handler.post(pendingOnCancel);
                                pendingOnCancel = null;
                            }

                        }

                        @Override
                        protected void onDone(HoroscopeUtils.DailyHoroscope result) {
                            // A null result or a null post list counts as empty: the empty
                            // callback is posted first, then onError posts the cancel callback.
                            if (result == null || result.posts == null) {
                                if (pendingOnEmpty != null) {
                                    handler.post(pendingOnEmpty);
                                    pendingOnEmpty = null;
                                }
                                onError(-2147483644);

                            } else {
                                // This reads the current field, not the isLauncher value captured
                                // when the load began.
                                if (ymkLauncherMode) {
                                    Log.d("Launcher Horoscope write cache");
                                    CacheDatabase.getInstance().put(kCacheId, result.toString());
                                }
                                applyHoroscope(result);
                            }
                        }
                    });
        }
    }

    public void setPage(int index) {
        // Does nothing before the first pager setup; when it does move, it jumps without
        // animation.
        if (viewPager != null) {
            viewPager.setCurrentItem(index, false);
        }
    }

    public void runWhenReady(Runnable readyCallback, Runnable emptyCallback) {
        // When the adapter is already ready, the ready callback runs at once on the caller's
        // thread; otherwise both callbacks are stored and replace any earlier pair.
        if (adapterReady && readyCallback != null) {
            readyCallback.run();
            pendingOnReady = null;
        } else {
            pendingOnReady = readyCallback;
            pendingOnEmpty = emptyCallback;
        }
    }

    public void updateGreeting(boolean visible) {
        // Without a view or context the call returns before greetingVisible is stored, so the
        // request is lost.
        if (getView() == null || getContext() == null) {
            return;
        }
        greetingVisible = visible;
        ImageView greetingIcon = findView(BeautyCircleResourceIds.daily_horo_greeting_icon);
        TextView greetingText = findView(BeautyCircleResourceIds.daily_horo_greeting_text);
        TextView title = findView(BeautyCircleResourceIds.daily_horo_title);
        TextView date = findView(BeautyCircleResourceIds.daily_horo_date);
        if (greetingIcon == null || greetingText == null || title == null || date == null) {
            return;
        }
        // Visible shows the icon and title and lets HoroscopeUtils fill the greeting; hidden
        // removes both and puts the plain daily-horoscope string in the greeting text.
        if (visible) {
            greetingIcon.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            HoroscopeUtils.bindGreeting(getContext(), greetingIcon, greetingText);
        } else {
            greetingIcon.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            greetingText.setText(StringResourceIds.bc_daily_horoscope);
        }
    }

    public void startAutoRotate() {
        // Does nothing before the first pager setup, since the rotator is created there.
        if (rotator != null) {
            rotator.start();
        }
    }

    public void stopAutoRotate() {
        // Only clears the flag; an already queued step still runs once, sees the flag and does not
        // post again.
        autoRotate = false;
    }

    private void applyHoroscope(HoroscopeUtils.DailyHoroscope horoscope) {
        if (horoscope != null && horoscope.posts != null) {
            // Clearing autoRotate before setup means setupHoroscopePager won't start the new
            // rotator for a birthday result.
            if (horoscope.isBirthday) {
                stopAutoRotate();
            }

            // A result that arrives after the fragment is detached or being removed is dropped.
            if (isAdded() && !isRemoving()) {
                setupHoroscopePager(horoscope);
            }
        }
    }

    private void onImageReady() {
        // Runs on the UI thread and fires the pending image callback at most once, clearing it
        // afterwards.
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pendingImageReady != null) {
                    Log.d("Image Ready, Delay: " + (System.currentTimeMillis() - imageStartTime));
                    pendingImageReady.run();
                    pendingImageReady = null;
                }
            }
        });
    }

    /**
     * Builds a new adapter on every load. In loop mode it offsets the start index by ten rounds of
     * posts.
     */
    private void setupHoroscopePager(HoroscopeUtils.DailyHoroscope horoscope) {
        horoscopeAdapter = new DailyHoroscopeAdapter(getActivity(), horoscope, ymkLauncherMode);
        horoscopeAdapter.setListener(style);
        if (fakeInfinity) {
            horoscopeAdapter.setLoopMode(true);
        }
        // Example: with no index argument and signIndex 3, the pager starts at page 3, or at 123
        // in loop mode with 12 posts.
        int startIndex = horoscopeIndex;
        if (startIndex < 0) {
            startIndex = horoscope.signIndex;
        }
        if (fakeInfinity) {
            // Start far enough from zero so the user can swipe backwards
            startIndex += horoscope.posts.size() * 10;
        }
        // startIndex is now an adapter position. Example: sign 3 with 12 posts gives 3 + 120 =
        // 123 in loop mode.
        horoscopeAdapter.setLoadCallback(startIndex, new Runnable() {
            @Override
            public void run() {
                onImageReady();
            }
        });

        viewPager = findView(BeautyCircleResourceIds.daily_horo_viewpager);
        // manualRotation decides whether the user can swipe; auto rotation moves the pager either
        // way.
        viewPager.setSwipeEnabled(manualRotation);
        viewPager.setAdapter(horoscopeAdapter);
        // Jumps straight to the start page without animation.
        viewPager.setCurrentItem(startIndex, false);

        // The rotator of an earlier load stops, so one rotator at most moves the pager.
        if (rotator != null) {
            rotator.stop();
        }
        // A new rotator is bound to the pager of this load; startAutoRotate goes through it from
        // now on.
        rotator = new AutoRotator(viewPager);
        if (autoRotate) {
            startAutoRotate();
        }

        if (pagerChangeListener != null) {
            viewPager.removeOnPageChangeListener(pagerChangeListener);
        }
        pagerChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Keeps the adapter's current index in step with the pager while a scroll is in
                // progress.
                horoscopeAdapter.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                pageListener.onPageScrollStateChanged(state);
                // Pause auto rotation while the user is dragging
                if (0 != state) {
                    rotator.stop();
                } else if (autoRotate) {
                    rotator.start();
                }
            }

            @Override
            public void onPageSelected(int position) {
                pageListener.onPageSelected(position);
                // Each newly selected page starts its animation.
                horoscopeAdapter.playAnimation(position);
            }
        };
        viewPager.addOnPageChangeListener(pagerChangeListener);

        // Set before the pending ready callback is posted, so runWhenReady calls made from then on
        // run at once.
        adapterReady = true;
        if (pendingOnReady != null) {
            handler.post(pendingOnReady);
            pendingOnReady = null;
        }

        // The greeting bar, date and see-more button are shown and bound only in launcher mode.
        if (ymkLauncherMode) {
            View greetingBar = findView(BeautyCircleResourceIds.daily_horo_greeting);
            if (greetingBar != null) {
                greetingBar.setVisibility(View.VISIBLE);
            }
            updateGreeting(greetingVisible);

            TextView dateText = findView(BeautyCircleResourceIds.daily_horo_date);
            if (dateText != null && horoscopeAdapter != null) {
                // The date text comes from the adapter, so it matches the data just loaded.
                dateText.setText(horoscopeAdapter.formatDate());
            }

            View seeMoreBtn = findView(BeautyCircleResourceIds.daily_horo_see_more_btn);
            if (seeMoreBtn != null) {
                seeMoreBtn.setVisibility(View.VISIBLE);
                // The click uses whichever adapter is current at click time, not the one from this
                // setup.
                seeMoreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (horoscopeAdapter != null) {
                            horoscopeAdapter.openHoroscope();
                        }
                    }
                });
            }
        }
    }

    private static boolean isLoggedIn() {
        // Having any non-null account token counts as logged in, which stops auto rotation.
        return AccountManager.getAccountToken() != null;
    }
}
