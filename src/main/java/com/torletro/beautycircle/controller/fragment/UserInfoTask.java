/*
 * Loads the profile shown by the fragment in the background and applies it to the views
 * afterwards. doInBackground holds the fragment's lock and decides whether the profile is the
 * signed-in user's own or another user's. It reuses pending or cached info where allowed,
 * otherwise queries the server, and writes the results into the fragment's shared fields.
 * Intermediate UI work is posted to the UI thread through small runnables. onPostExecute then logs
 * a page view for other users, applies the returned info, replays a deferred action-button click
 * and ends refreshing.
 */
package com.torletro.beautycircle.controller.fragment;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.controller.activity.MeActivity;
import com.torletro.beautycircle.controller.clflurry.ProfileEvent;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.FeatureStubs;
import com.torletro.beautycircle.model.MeADPager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.AppContext;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

class UserInfoTask extends PromisedTask<Void, Void, UserInfo>
{
    /**
     * Profile state lives on the fragment, not here; this task reads and writes its userInfo,
     * userLoaded, isSelf, forceRefresh and request fields.
     */
    final UserListFragment2 fragment;
    /**
     * When false, onPostExecute skips the page-view event and the event source update.
     */
    final boolean pageShown;

    UserInfoTask(UserListFragment2 fragment, boolean pageShown) {
        this.fragment = fragment;
        this.pageShown = pageShown;
    }

    /**
     * Pushes loaded info into the views in this order: first page, then counters, then tabs and
     * header. It is called from onPostExecute and from ApplyUserRunnable.
     */
    final void applyUserInfo(final UserInfo info) {
        // A detached fragment has no views to update, so the call is ignored.
        if (!fragment.isAdded()) {
            return;
        }

        // The first page is fed only while the profile is not marked loaded; userLoaded is
        // therefore false here, and false is what the page receives.
        if (!fragment.userLoaded && fragment.pager != null) {
            final UserListFragment2.ProfilePage adapter = fragment.pages.get(0);
            if (adapter != null && adapter.getDisplayType() == MeADPager.DisplayType.Me) {
                adapter.setUserInfo(info, fragment.isSelf, fragment.userLoaded);
            }
        }

        // Each counter is updated only when the server sent it, so a null field keeps the previous
        // value.
        if (fragment.isViewReady() && info != null) {
            if (info.circleCount != null) {
                // Example: circleCount 3, likedTargetCount 2 and live enabled give 3 + 1 + 1 = 5
                // followed circles, and 2 is passed as the liked count.
                int followedCircles = info.circleCount;
                if (info.likedTargetCount != null && info.likedTargetCount > 0) {
                    followedCircles++;
                }
                if (FeatureStubs.isLiveEnabled()) {
                    followedCircles++;
                }
                fragment.setCircleAndLikedCount(followedCircles, Defaults.unboxInt(info.likedTargetCount));
            }

            if (info.productFeatureCount != null) {
                fragment.setProductFeatureCount(info.productFeatureCount);
            }

            if (info.postCount != null) {
                fragment.setPostCount(info.postCount);
            }

            if (info.lookCount != null) {
                fragment.setLookCount(info.lookCount);
            }

            if (info.likedTargetCount != null) {
                fragment.setLikedCount(info.likedTargetCount);
            }

            if (info.followingCount != null) {
                fragment.setFollowingCount(info.followingCount);
            }

            if (info.followerCount != null) {
                fragment.setFollowerCount(info.followerCount);
            }

            // Photos and videos share one media count, which is set when at least one of the two
            // is present.
            if (info.photoCount != null || info.videoCount != null) {
                fragment.setMediaCount(Defaults.unboxInt(info.photoCount) + Defaults.unboxInt(info.videoCount));
            }
        }

        // Tabs and header are rebuilt even when the views are not ready for counters.
        if (info != null) {
            if (fragment.tabScrollView != null) {
                fragment.tabScrollView.setItems(fragment.buildTabs(info, fragment.isSelf));
            }
            if (fragment.headerView != null) {
                fragment.headerView.setVisibility(View.VISIBLE);
            }
            fragment.bindProfileHeader(info);
            fragment.setEventImages(info.eventImageList);
        }
    }

    // Remove profile, stats...
    private void clearProfile() {
        // This runs on the background thread, so only fields are cleared here and the counter
        // reset is posted to the UI thread.
        fragment.userInfo = null;
        fragment.avatarView = null;
        fragment.nameView = null;
        fragment.bioView = null;
        fragment.locationView = null;
        fragment.badgeView = null;
        fragment.linkView = null;
        fragment.coverView = null;
        fragment.sourceOverride = null;

        // Without a ready view there are no counters to reset.
        if (fragment.isViewReady()) {
            AppContext.runOnUiThread(new ResetCountsRunnable(this));
        }
    }

    /**
     * The body runs under fragment.lock, so loads that use the same lock do not interleave their
     * changes to the profile fields.
     */
    @Override
    protected UserInfo doInBackground(Void params) {
        synchronized (fragment.lock) {

            UserInfo info;
            // Info handed over by the fragment is used once and then cleared, so the next load
            // falls back to the account's stored info.
            if (fragment.pendingUserInfo != null) {
                info = fragment.pendingUserInfo;
                fragment.pendingUserInfo = null;
            } else {
                info = AccountManager.getUserInfo();
            }

            Long userId = (info == null) ? null : info.id;
            // A userId of -1 means the own profile, and so does an id equal to the loaded info's
            // id.
            fragment.isSelf = (fragment.userId == -1L || (info != null && fragment.userId == info.id));
            if (fragment.isSelf) {
                final String accountToken = AccountManager.getAccountToken();
                // Without an account token the profile is treated as signed out: a previously
                // loaded profile is cleared and userLoaded goes back to false.
                if (accountToken == null || accountToken.isEmpty()) {
                    if (fragment.userLoaded) {
                        clearProfile();
                    }
                    fragment.userLoaded = false;
                } else {
                    // Get UserInfo
                    if (fragment.userInfo != null && !fragment.forceRefresh) {
                        // With cached info and no forced refresh no request is sent; a non-null
                        // newer info only replaces the cache.
                        if (info != null) {
                            fragment.userInfo = info;
                        }
                    } else {
                        try {
                            // Showing the locally known info first gives the screen content while
                            // the request is in flight.
                            fragment.userInfo = info;

                            if (fragment.userInfo != null) {
                                AppContext.runOnUiThread(new ApplyUserRunnable(this));
                            }

                            fragment.setRefreshing(true);
                            fragment.request = NetworkUser.queryUserInfo(Defaults.unboxLong(userId), userId, AccountManager.getAccountToken());
                            // get() blocks this background thread until the response arrives or
                            // fails.
                            fragment.userInfo = fragment.request.get();
                            fragment.forceRefresh = false;
                            // The fresh info is saved under the current token, so a later self
                            // load can start from it.
                            AccountManager.saveUserInfo(accountToken, fragment.userInfo, false);
                            fragment.updateUserViews();
                            fragment.updateFollowViews();
                        } catch (Exception e) {
                            Log.i("PfPageMeFragment", e.toString());
                            // Any failure is only logged and shown as a load error; the fields
                            // keep what was set before the request.
                            fragment.showLoadError(false);
                        }
                    }

                    fragment.updateProfileViews();
                    // userLoaded is set even after a failed request, which also stops
                    // applyUserInfo from refilling the first page.
                    fragment.userLoaded = true;
                }
            } else {
                // Other user, fetch fresh data.
                fragment.userLoaded = false;
                // A cached profile without a userType counts as incomplete and is fetched again.
                if (fragment.userInfo == null || fragment.userInfo.userType == null || fragment.forceRefresh) {
                    try {
                        fragment.setRefreshing(true);
                        fragment.request = NetworkUser.queryUserInfo(fragment.userId, AccountManager.getUserId(), AccountManager.getAccountToken());
                        fragment.userInfo = fragment.request.get();
                        fragment.fetchedOther = true;
                        fragment.forceRefresh = false;
                        AppContext.runOnUiThread(new HideViewRunnable(this));
                    } catch (Exception e) {
                        Log.e("PfPageMeFragment", "", e);
                        // Tell the user that the account does not exist.
                        if (LifecycleFilter.isActivityActive(fragment.getHostActivity())) {
                            // The dialog is posted only while the host activity is active, because
                            // it is built on that activity.
                            AppContext.runOnUiThread(new UserNotFoundDialogRunnable(this));
                        }
                    }
                }
            }

            // The finished or failed request is dropped, so the fragment no longer holds it.
            fragment.request = null;
        }

        // The result is whatever the fragment holds now, which after a failure may be older cached
        // info or null.
        return fragment.userInfo;
    }

    @Override
    protected synchronized void onPostExecute(UserInfo data) {
        if (pageShown && fragment.visible && fragment.isAdded()) {
            final Long userId = AccountManager.getUserId();
            // A page view is logged only for another user's profile: the id is not -1, it differs
            // from the signed-in id, and info is loaded; a null signed-in id counts as different.
            if (fragment.userId != -1L && (userId == null || fragment.userId != userId) && fragment.userInfo != null) {
                new ProfileEvent("show",
                    "pageview_me",
                    Long.toString(fragment.userId),
                    fragment.userInfo.userType,
                    fragment.sourceName,
                    fragment.sourceType);
            }
            // A source override wins over the default source.
            fragment.setEventSource(fragment.sourceOverride == null ? fragment.defaultSource : fragment.sourceOverride);
        }
        fragment.applyUserData(data);
        if (data != null) {
            applyUserInfo(data);
        }
        final FragmentActivity activity = fragment.getHostActivity();
        // A click requested before the data arrived is replayed once, and only when the host is a
        // MeActivity with an action button.
        if (fragment.clickPending) {
            fragment.clickPending = false;
            if (activity instanceof MeActivity) {
                MeActivity ma = (MeActivity)activity;
                if (ma.getTopBar().getActionButton() != null) {
                    ma.getTopBar().getActionButton().performClick();
                }
            }
        }
        // Any refreshing state started in doInBackground ends here, whether the load succeeded or
        // not.
        fragment.setRefreshing(false);
        super.onPostExecute(data);
    }
}
