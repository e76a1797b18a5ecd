package com.torletro.beautycircle.controller.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletro.beautycircle.AnimIds2;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.HomePageEvent;
import com.torletro.beautycircle.model.NotificationNew;
import com.torletro.beautycircle.model.network.LiveReminderService;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.view.widgetpool.common.ObservableScrollView;
import com.torletro.you.UserSession;
import com.torletro.you.chat.ChatManager;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.chatlist2.SyncDataHelper;
import com.torletro.you.chatlist2.XmppConnector;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.android.DeveloperMode;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.StringUtils2;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class BottomBarFragment extends Fragment {
    private View bottomBar;
    private View writePostTab;
    private View searchTab;
    private View discoverTab;
    private View shopTab;
    private View addTab;
    private View notificationsTab;
    private View meTab;
    private View pinnedView;
    private View discoverAlert;
    private View notificationAlert;
    private View shadowView;
    private Runnable onSelectedAction;
    private Runnable onAddAction;
    private Runnable writePostAction;
    private TabSelector tabSelector;
    private String trendVersion;
    private boolean scrollHandled;
    private boolean barPinned = true;
    private final TreeMap<View, View> scrollableToView = new TreeMap<View, View>(new Comparator<View>() {
        @Override
        public int compare(View v1, View v2) {
            if (v1 == null || v2 == null) return 0;
            return v1.hashCode() - v2.hashCode();
        }
    });
    private final TreeSet<ScrollSyncListener> scrollListeners = new TreeSet<ScrollSyncListener>(new Comparator<ScrollSyncListener>() {
        @Override
        public int compare(ScrollSyncListener l1, ScrollSyncListener l2) {
            if (l1 == null || l2 == null) return 0;
            return l1.hashCode() - l2.hashCode();
        }
    });

    /**
     * Converts list and recycler scroll callbacks into ObservableScrollView-style callbacks
     */
    public abstract static class ScrollSyncListener extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener, ObservableScrollView.ScrollChangeListener {
        private int offsetX = 0, offsetY = 0;
        private float lastX = 0, lastY = 0;
        private View firstChild = null;

        private void dispatchScroll(ViewGroup view) {
            int oX = offsetX, oY = offsetY;
            View oV = firstChild;
            float lX = lastX, lY = lastY;
            if (view.getChildCount() <= 0) return;
            firstChild = view.getChildAt(0);
            lastX = firstChild.getX();
            lastY = firstChild.getY();
            if (firstChild != oV) return;
            offsetX += (int)(lX - lastX);
            offsetY += (int)(lY - lastY);
            this.onScrollChanged(null, offsetX, offsetY, oX, oY);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            switch (state) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    state = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    state = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    state = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                    break;
            }
            this.onScrollStateUpdated(null, state);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            this.dispatchScroll(recyclerView);
        }

        @Override
        public void onScroll(AbsListView view, int offsetX, int offsetY, int totalItemCount) {
            this.dispatchScroll(view);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    scrollState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    scrollState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                    break;
            }
            this.onScrollStateUpdated(null, scrollState);
        }
    }


    static int clickCount = 0;
    public boolean scrolling;

    /**
     * Hook callback to follow list scroll
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        private int lastFirstPosition = -1;
        private float lastChildY = -1;
        private boolean active;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            for (ScrollSyncListener l : scrollListeners)
                l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            if (!active || visibleItemCount <= 0) return;

            View firstItem = view.getChildAt(0);
            float curChildY = firstItem.getY();
            if (curChildY >= 0)
                return;
            if (lastFirstPosition == firstVisibleItem) {
                float delta = curChildY - lastChildY;
                translateBar(delta);
            }
            if (scrollableToView.containsKey(view)) {
                final View headerView = scrollableToView.get(view);
                final boolean visible;
                if ((firstVisibleItem < ((ListView) view).getHeaderViewsCount() + 1)) {
                    scrollHandled = false;
                    visible = false;
                } else {
                    visible = true;
                }
                setHeaderVisible(headerView, visible);
            }
            lastFirstPosition = firstVisibleItem;
            lastChildY = curChildY;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            for (ScrollSyncListener l : scrollListeners)
                l.onScrollStateChanged(view, scrollState);

            if (scrollState == SCROLL_STATE_IDLE) {
                active = false;
                animateBarRestore(false);
            } else if (view != null) {
                active = true;
                lastFirstPosition = view.getFirstVisiblePosition();
                View firstItem = view.getChildAt(0);
                lastChildY = firstItem != null ? firstItem.getY() : 0;
            }
        }
    };

    private final RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        private int lastFirstPosition = -1;
        private float lastChildY = -1;
        private boolean active;

        private int findFirstPosition(RecyclerView recyclerView) {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int firstPosition = 0;
            if (layoutManager instanceof LinearLayoutManager) {
                firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager)layoutManager;
                final int[] em = gridLayoutManager.findFirstVisibleItemPositions(new int[gridLayoutManager.getSpanCount()]);
                firstPosition = Integer.MAX_VALUE;
                for (int v : em)
                    firstPosition = Math.min(firstPosition, v);

            }
            return firstPosition;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            scrolling = true;
            for (ScrollSyncListener l : scrollListeners)
                l.onScrollStateChanged(recyclerView, state);

            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                active = false;
                animateBarRestore(false);
            } else if (recyclerView != null) {
                active = true;
                lastFirstPosition = findFirstPosition(recyclerView);
                View firstItem = recyclerView.getChildAt(0);
                lastChildY = firstItem != null ? firstItem.getY() : 0;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            final int firstPosition = findFirstPosition(recyclerView);
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) {
                Log.v("BottomBarFragment", "[onScrolled] GridLayoutManager is null.");
                return;
            }
            final int totalItemCount = layoutManager.getChildCount();

            for (ScrollSyncListener l : scrollListeners)
                l.onScrolled(recyclerView, dx, dy);

            if (!active || totalItemCount <= 0) return;

            View firstItem = recyclerView.getChildAt(0);
            float curChildY = firstItem.getY();
            if (curChildY >= 0)
                return;
            if (lastFirstPosition == findFirstPosition(recyclerView)) {
                float delta = curChildY - lastChildY;
                translateBar(delta);
            }
            if (scrollableToView.containsKey(recyclerView)) {
                final View headerView = scrollableToView.get(recyclerView);
                setHeaderVisible(headerView, true);
            }
            lastFirstPosition = firstPosition;
            lastChildY = curChildY;
        }
    };

    private final ObservableScrollView.ScrollChangeListener observableScrollListener = new ObservableScrollView.ScrollChangeListener() {
        @Override
        public void onScrollChanged(ObservableScrollView scrollable, int currentX, int currentY, int previousX, int previousY) {
            final float deltaY = previousY - currentY;
            translateBar(deltaY);
        }

        @Override
        public void onScrollStateUpdated(ObservableScrollView scrollable, int scrollState) {
            if (scrollState == 0)
                animateBarRestore(false);
        }
    };

    /**
     * Go to top when click tab
     */
    protected View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (Map.Entry<View, View> entry : scrollableToView.entrySet()) {
                if (!view.equals(entry.getValue()))
                    continue;

                final View scrollableView = entry.getKey();
                if (scrollableView == null)
                    continue;

                scrollToTop(scrollableView, view);
            }
        }
    };

    protected View.OnLongClickListener meLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            clickCount++;
            if (clickCount == 5) {
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    DeveloperMode.setCachedDeveloperMode(true);
                    ((BaseActivity) activity).showMessage(getString(StringResourceIds.bc_developmode_text));
                    ((BaseActivity) activity).onDeveloperModeChanged();
                }
                clickCount = 0;
            }
            return false;
        }
    };


    /**
     * Select the search tab
     */
    protected View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickCount = 0;
            if (tabSelector != null && tabSelector.canSelect(Tab.Search))
                setTabSelected(view, false);
        }
    };

    /**
     * Select the shop tab; reselecting notifies the current list fragment
     */
    protected View.OnClickListener shopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickCount = 0;
            if (view.isSelected()) {
                BaseArcMenuActivity activity = (BaseArcMenuActivity) getActivity();
                if (activity != null) {
                    BaseFragment f = activity.getCurrentFragment();
                    if (f instanceof PageableListViewFragment)
                        ((PageableListViewFragment) f).onListReady();
                }
            }
            if (tabSelector != null && tabSelector.canSelect(Tab.Shop))
                setTabSelected(view, false);
        }
    };

    /**
     * Run the selected action, or the add action and select the add tab
     */
    protected View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickCount = 0;
            if (view.isSelected()) {
                if (onSelectedAction != null)
                    onSelectedAction.run();
            } else {
                onAddAction.run();
                if (tabSelector != null && tabSelector.canSelect(Tab.Add))
                    setTabSelected(view, false);
            }
        }
    };

    protected View.OnClickListener writePostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (writePostAction != null)
                writePostAction.run();
        }
    };

    /**
     * Select the home tab, or scroll to top when already selected
     */
    protected View.OnClickListener discoverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickCount = 0;
            if (view.isSelected())
                scrollActiveToTop();
            else {
                // Set trend status to read if select home
                if (discoverAlert.getVisibility() == View.VISIBLE) {
                    BcPreferences.getPrefs().putStringIfChanged("PREF_KEY_TREND_NEW_ALERT_STATUS", trendVersion);
                    setTabAlert(false, Tab.Home);
                }

                if (tabSelector != null && tabSelector.canSelect(Tab.Home))
                    setTabSelected(view, false);
            }
        }
    };

    /**
     * Select the me tab and clear its new alert
     */
    protected View.OnClickListener meClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.isSelected())
                scrollActiveToTop();
            else {
                if (tabSelector != null && tabSelector.canSelect(Tab.Me)) {
                    setTabSelected(view, false);
                    BcPreferences.getPrefs().putIntIfChanged("PREF_KEY_ME_NEW_ALERT_STATUS", 1);
                    setMeAlertVisible(false);
                }
            }
        }
    };

    /**
     * Select the notifications tab and clear its alert
     */
    protected View.OnClickListener notificationsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.isSelected())
                scrollActiveToTop();
            else {
                setTabAlert(false, Tab.Notifications);
                if (tabSelector != null && tabSelector.canSelect(Tab.Notifications))
                    setTabSelected(view, false);
            }
        }
    };

    private final ChatManager.ChatUnreadListener chatUnreadListener = new ChatManager.ChatUnreadListener() {

        @Override
        public void onUnreadChanged() {
            if(!NetworkSession.isChatEnabled() || AccountManager.getUserInfo()==null) {
                return;
            }
            int unreadCount = ChatManager.getInstance().getUnreadCount();
            Log.d("U unread count=",unreadCount);
            if(unreadCount>0) {
                if(discoverAlert!=null) {
                    discoverAlert.post(new Runnable() {
                        @Override
                        public void run() {
                            setTabAlert(true, Tab.Home);
                        }
                    });
                }
                if(notificationAlert!=null) {
                    notificationAlert.post(new Runnable() {
                        @Override
                        public void run() {
                            setTabAlert(true, Tab.Notifications);
                        }
                    });
                }

            }
        }
    };


    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged(UserInfo userInfo) {
            refreshTrendAlert();
            initChatSession();
        }
    };

    public void bindScrollable(ViewGroup scrollable, View tabView) {
        if (scrollable == null) return;
        Class cls = scrollable.getClass();
        if (cls.isAssignableFrom(ListView.class)) {
            ((ListView)scrollable).setOnScrollListener(scrollListener);
        } else if (cls.isAssignableFrom(RecyclerView.class)) {
            ((RecyclerView)scrollable).addOnScrollListener(recyclerScrollListener);
        } else if (cls.isAssignableFrom(ObservableScrollView.class)) {
            ((ObservableScrollView)scrollable).setOnScrollChangeListener(observableScrollListener);
        } else {
            return;
        }
        scrollableToView.put(scrollable, tabView);
        if (tabView != null) {
            tabView.setOnClickListener(tabClickListener);
            setHeaderVisible(tabView, false);
        }
    }

    public void bindScrollableWithPin(ViewGroup scrollable, View tabView, View pinView) {
        bindScrollable(scrollable, tabView);
        pinnedView = pinView;
    }

    protected void scrollActiveToTop() {
        BaseArcMenuActivity activity = (BaseArcMenuActivity) getActivity();
        if (activity == null)
            return;

        BaseFragment f = activity.getCurrentFragment();
        if (f instanceof PageableListViewFragment) {
            PageableListViewFragment fragment = (PageableListViewFragment) f;
            if (fragment.isLoadOnScrollEnabled()) return;
            scrollToTop(fragment.listView, null);
        }
    }

    protected void scrollToTop(View scrollable, View tabView) {
        if (pinnedView != null)
            DiscoverFragment.setViewVisibleIfEnabled(pinnedView, true);
        View headerView = tabView != null ? tabView : scrollableToView.get(scrollable);
        if (scrollable instanceof ListView) {
            scrollHandled = true;
            if (headerView != null)
                headerView.setVisibility(View.GONE);
            ((ListView)scrollable).setSelection(0);
            ((ListView)scrollable).smoothScrollToPositionFromTop(0, 0);
        } else if (scrollable instanceof ObservableScrollView) {
            scrollable.scrollTo(0, 0);
        } else if (scrollable instanceof RecyclerView) {
            scrollHandled = true;
            ((RecyclerView)scrollable).scrollToPosition(0);
            ((RecyclerView)scrollable).startNestedScroll(View.SCROLL_AXIS_VERTICAL);
            ((RecyclerView)scrollable).fling(0, -ViewConfiguration.get(getActivity()).getScaledMaximumFlingVelocity());
            ((RecyclerView)scrollable).setNestedScrollingEnabled(true);
        }
    }

    private void setHeaderVisible(View view, boolean visible) {
        visible = !scrollHandled && visible;
        if (visible) {
            if (view != null && view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(300).start();
                DiscoverFragment.setViewVisibleIfEnabled(pinnedView, false);
            }
        } else {
            if (view != null && view.getVisibility() != View.INVISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void restoreBar() {
        animateBarRestore(true);
    }

    /** Moves the bar out of view at once (e.g. while a panel covers the list); restoreBar brings it back. */
    public void hide() {
        if (bottomBar == null)
            return;
        bottomBar.setTranslationY(bottomBar.getHeight());
        View shadow = getShadowView();
        if (shadow != null)
            shadow.setTranslationY(bottomBar.getHeight());
    }

    public void setWritePostVisible(boolean visible, Runnable runnable) {
        if (writePostTab != null) {
            writePostTab.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        writePostAction = runnable;
    }

    /**
     * Refresh trend new status
     */
    private void refreshTrendAlert() {
        PromisedTask<Void, Void, NotificationNew> task = new PromisedTask<Void, Void, NotificationNew>() {
            @Override
            protected NotificationNew doInBackground(Void param) {
                String token = AccountManager.getAccountToken();
                if (token == null || token.isEmpty()) {
                    return null;
                }
                NotificationNew newStatus = null;
                try {
                    UserInfo user=AccountManager.getUserInfo();
                    if(user!=null){
                        newStatus=LiveReminderService.checkNew(user.id, false, false, true).get();
                    }
                } catch (Exception e) {
                    Log.e("BottomBarFragment", "", e);
                    return null;
                }
                return newStatus;
            }
        };
        task.execute(null);
        task.done(new PromisedTask.TaskCallback<NotificationNew>() {
            @Override
            protected void onDone(NotificationNew result) {
                if (result != null && !StringUtils2.isEmpty(result.trendVer)) {
                    String localTrend = BcPreferences.getPrefs().getString("PREF_KEY_TREND_NEW_ALERT_STATUS", null);
                    trendVersion = result.trendVer;
                    discoverAlert.setVisibility(trendVersion.equals(localTrend) ? View.GONE : View.VISIBLE);
                }
            }
        });
    }


    private View getShadowView() {
        if (shadowView == null && getActivity() != null)
            shadowView = getActivity().findViewById(BeautyCircleResourceIds.fragment_bottombar_shadow);
        return shadowView;
    }

    private void translateBar(float translateY) {
        if (barPinned || bottomBar == null)
            return;
        translateY = bottomBar.getTranslationY() - translateY;
        if (translateY < 0)
            translateY = 0;
        else if (translateY > bottomBar.getHeight())
            translateY = bottomBar.getHeight();
        bottomBar.setTranslationY(translateY);
        // Keep shadow
        getShadowView().setTranslationY(translateY);
    }

    private void animateBarRestore(boolean force) {
        if (barPinned && !force)
            return;
        float translateY = bottomBar.getTranslationY();
        if (translateY <= 0 || (!force && translateY >= bottomBar.getHeight())) {
            // Don't have to restore immediately when 1) already at 0 or 2) keep at hide
            return;
        }
        // Animate translationY to zero
        Animator anim = AnimatorInflater.loadAnimator(getActivity(), AnimIds2.bc_anim_restore_bottom_bar);
        anim.setTarget(bottomBar);
        anim.start();
        // Animate shadow
        anim = AnimatorInflater.loadAnimator(getActivity(), AnimIds2.bc_anim_restore_bottom_bar);
        anim.setTarget(getShadowView());
        anim.start();
    }

    public void unbindScrollable(ViewGroup scrollable, View tabView) {
        if (scrollable == null) return;
        Class cls = scrollable.getClass();
        if (cls.isAssignableFrom(ListView.class)) {
            ((ListView)scrollable).setOnScrollListener(null);
        } else if (cls.isAssignableFrom(ObservableScrollView.class)) {
            ((ObservableScrollView)scrollable).setOnScrollChangeListener((ObservableScrollView.ScrollChangeListener)null);
        } else {
            return;
        }
        scrollableToView.remove(scrollable);
        if (tabView != null) {
            tabView.setOnClickListener(null);
        }
    }

    /**
     * Set the given tab view selected and the other tabs unselected
     */
    private void setTabSelected(View view, boolean disableClickEffect) {
        applyTabState(discoverTab, discoverTab == view, disableClickEffect);
        applyTabState(searchTab, searchTab == view, disableClickEffect);
        applyTabState(shopTab, shopTab == view, disableClickEffect);
        applyTabState(addTab, addTab == view, disableClickEffect);
        applyTabState(notificationsTab, notificationsTab == view, disableClickEffect);
        applyTabState(meTab, meTab == view, disableClickEffect);
    }

    private void setMeAlertVisible(boolean visible) {
        if (meTab != null) {
            meTab.findViewById(BeautyCircleResourceIds.bc_me_new_alert).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    private void notifyActivityTab(boolean show, Tab tab){
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            if(tab == Tab.Notifications) {
                ((BaseActivity) activity).setNotificationsAlert(show);
            }else if (tab == Tab.Home){
                ((BaseActivity) activity).setHomeAlert(show);
            }
        }

    }

    private void applyTabState(View view, boolean selected, boolean disableClickEffect) {
        if (view != null) {
            view.setSelected(selected);
            if (view == discoverTab && selected && disableClickEffect) {
                if (DiscoverFragment.tabMode == Intents.TabMode.TRENDING_MODE) {
                    new HomePageEvent("show", "trending", null, false, 0);
                    new HomePageEvent("show", "trending", NetworkSession.isShopEnabled() ? "search_btn" : null, false, 0);

                } else if (DiscoverFragment.tabMode == Intents.TabMode.SHOP_MODE) {
                    new HomePageEvent("show", "shop", null, false, 0);
                } else {
                    new HomePageEvent("show", "following", null, false, 0);
                    new HomePageEvent("show", "following", NetworkSession.isShopEnabled() ? "search_btn" : null, false, 0);
                }
            }

        }
    }

    /**
     * Tabs of the bottom bar
     */
    public enum Tab {
        Empty,
        Home,
        Search,
        Shop,
        Add,
        Notifications,
        Me
    }

    public interface TabSelector {
        boolean canSelect(Tab tab);
    }

    public void selectTab(Tab tab, boolean disableClickEffect) {
        int id;
        if(tab == Tab.Home) id = BeautyCircleResourceIds.bottom_bar_tab_discover;
        else if(tab == Tab.Search) id = BeautyCircleResourceIds.bottom_bar_tab_search;
        else if(tab == Tab.Shop) id = BeautyCircleResourceIds.bottom_bar_tab_shop;
        else if(tab == Tab.Add) id = BeautyCircleResourceIds.bottom_bar_tab_add;
        else if(tab == Tab.Notifications) id = BeautyCircleResourceIds.bottom_bar_tab_notifications;
        else if(tab == Tab.Me) id = BeautyCircleResourceIds.bottom_bar_tab_me;
        else id = android.R.id.empty;

        Activity activity = getActivity();
        if (activity != null)
            setTabSelected(activity.findViewById(id), disableClickEffect);
        if (PackageUtils.isYmk() && activity instanceof BaseActivity) {
            if(tab == Tab.Add) {
                ((BaseActivity)activity).onAddTabSelected();
            } else {
                ((BaseActivity)activity).onAddTabDeselected();
            }
        }
    }

    public void setTabAlert(boolean show, Tab tab) {
        if (tab == Tab.Home && discoverAlert != null && !discoverTab.isSelected()) {
            discoverAlert.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            notifyActivityTab(show, tab);
        }
        else if (tab == Tab.Notifications && notificationAlert != null && !notificationsTab.isSelected()) {
            notificationAlert.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            notifyActivityTab(show, tab);
        }

    }

    public void setTabSelector(TabSelector selector) {
        tabSelector = selector;
    }

    private void initChatSession() {
        FragmentActivity activity = getActivity();
        if(activity!=null){
           final FriendsClient client = new FriendsClient(activity);
           if(UserSession.getInstance().isLoggedIn()){
               new XmppConnector().checkJidAndHeartbeat(client);
               SyncDataHelper helper = new SyncDataHelper(client);
               helper.sync();
            }
        }
    }
    /**
     * Initialize bottom bar application logic, should be called inside #onCreateView()
     */
    private void bindTabs(View view) {
        discoverTab = view.findViewById(BeautyCircleResourceIds.bottom_bar_tab_discover);
        if (discoverTab != null)
            discoverTab.setOnClickListener(discoverClickListener);

        searchTab = view.findViewById(BeautyCircleResourceIds.bottom_bar_tab_search);
        if (searchTab != null)
            searchTab.setOnClickListener(searchClickListener);

        shopTab = view.findViewById(BeautyCircleResourceIds.bottom_bar_tab_shop);
        if (shopTab != null)
            shopTab.setOnClickListener(shopClickListener);
        addTab = view.findViewById(BeautyCircleResourceIds.bottom_bar_tab_add);
        if (addTab != null)
            addTab.setOnClickListener(addClickListener);

        writePostTab = view.findViewById(BeautyCircleResourceIds.bottom_bar_tab_write_post);
        if (writePostTab != null)
            writePostTab.setOnClickListener(writePostClickListener);

        notificationsTab = view.findViewById(BeautyCircleResourceIds.bottom_bar_tab_notifications);
        if (notificationsTab != null)
            notificationsTab.setOnClickListener(notificationsClickListener);

        meTab = view.findViewById(BeautyCircleResourceIds.bottom_bar_tab_me);
        if (meTab != null) {
            meTab.setOnClickListener(meClickListener);
            meTab.setOnLongClickListener(meLongClickListener);
            updateMeAlert();
        }

        AccountManager.addListener(accountListener);
        ChatManager.getInstance().addUnreadListener(chatUnreadListener);
        // Set new alert visibility
        discoverAlert = view.findViewById(BeautyCircleResourceIds.bc_discover_new_alert);
        notificationAlert = view.findViewById(BeautyCircleResourceIds.bc_notification_new_alert);
        refreshTrendAlert();
        initChatSession();
    }

    private void updateMeAlert() {
        BcPreferences prefs = BcPreferences.getPrefs();
        int alertStatus = prefs.getInt("PREF_KEY_ME_NEW_ALERT_STATUS", 0);
        setMeAlertVisible(alertStatus < 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bottomBar = inflater.inflate(LayoutRes.bc_fragment_bottombar_black, container, false);

        // Init bottom bar behavior
        bindTabs(bottomBar);
        return bottomBar;
    }

    @Override
    public void onDestroyView() {
        AccountManager.removeListener(accountListener);
        ChatManager.getInstance().removeUnreadListener(chatUnreadListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTabVisibility();
    }

    public void refreshTabVisibility() {
        boolean isShopMode = NetworkSession.isShopEnabled();
        if (searchTab != null) {
            searchTab.setVisibility(isShopMode ? View.GONE : View.VISIBLE);
        }
        if (shopTab != null) {
            shopTab.setVisibility(isShopMode ? View.VISIBLE : View.GONE);
        }
    }

}
