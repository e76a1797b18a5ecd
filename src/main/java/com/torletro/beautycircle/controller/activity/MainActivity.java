package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.fragment.BottomBarFragment;
import com.torletro.beautycircle.controller.fragment.PageableListViewFragment;
import com.torletro.beautycircle.controller.fragment.ShopFragment;
import com.pf.common.utility.Log;

import java.util.EnumMap;
import java.util.Map;

/**
 * The main screen of the feed: one list page per tab of the bottom bar (home feed, search, shop,
 * notifications, me). The tab comes from the "TabPage" extra, else from "NotificationTab" (the
 * notifications tab) or "TabMode" (the home feed on that sub tab, which DiscoverFragment reads).
 */
public class MainActivity extends BaseArcMenuActivity {

    private static final String TAG = "MainActivity";
    private static final String STATE_TAB_PAGE = "TabPage";

    /** The pages of the main screen. */
    public enum TabPage {
        DISCOVERY, SEARCH, SHOP, NOTIFICATIONS, ME
    }

    private BottomBarFragment bottomBarFragment;
    private final Map<TabPage, PageableListViewFragment> pages = new EnumMap<>(TabPage.class);
    private TabPage currentPage;

    private final BottomBarFragment.TabSelector tabSelector = new BottomBarFragment.TabSelector() {
        @Override
        public boolean canSelect(BottomBarFragment.Tab tab) {
            TabPage page = toPage(tab);
            if (page == null) {
                return false;
            }
            showPage(page);
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are made anew: fragments of a former instance are not restored.
        super.onCreate(null);
        setContentView(R.layout.bc_activity_main);

        bottomBarFragment = new BottomBarFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(BeautyCircleResourceIds.fragment_bottombar_panel, bottomBarFragment)
                .commitNow();
        bottomBarFragment.setTabSelector(tabSelector);

        TabPage page = pageFromIntent(getIntent());
        if (page == null && savedInstanceState != null) {
            page = (TabPage) savedInstanceState.getSerializable(STATE_TAB_PAGE);
        }
        selectPage(page != null ? page : TabPage.DISCOVERY);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        TabPage page = pageFromIntent(intent);
        if (page != null) {
            boolean alreadyShown = page == currentPage && currentFragment != null;
            selectPage(page);
            if (alreadyShown) {
                // The page already shown reads the new intent again.
                currentFragment.onPositionSelected(page.ordinal());
            }
        } else if (currentPage == TabPage.DISCOVERY && currentFragment != null) {
            // A new "TabMode" is read by the home page when it is shown again.
            currentFragment.onPositionSelected(TabPage.DISCOVERY.ordinal());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_TAB_PAGE, currentPage);
    }

    /** The tab the intent asks for; null when it names none. */
    private static TabPage pageFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        Object page = intent.getSerializableExtra("TabPage");
        if (page instanceof TabPage) {
            return (TabPage) page;
        }
        Object notificationTab = intent.getSerializableExtra("NotificationTab");
        if (notificationTab instanceof Intents.NotificationTab) {
            return TabPage.NOTIFICATIONS;
        }
        Object tabMode = intent.getSerializableExtra("TabMode");
        if (tabMode instanceof Intents.TabMode) {
            return TabPage.DISCOVERY;
        }
        return null;
    }

    public static TabPage toPage(BottomBarFragment.Tab tab) {
        if (tab == null) {
            return null;
        }
        switch (tab) {
            case Home:
                return TabPage.DISCOVERY;
            case Search:
                return TabPage.SEARCH;
            case Shop:
                return TabPage.SHOP;
            case Notifications:
                return TabPage.NOTIFICATIONS;
            case Me:
                return TabPage.ME;
            default:
                return null;
        }
    }

    private static BottomBarFragment.Tab toTab(TabPage page) {
        switch (page) {
            case SEARCH:
                return BottomBarFragment.Tab.Search;
            case SHOP:
                return BottomBarFragment.Tab.Shop;
            case NOTIFICATIONS:
                return BottomBarFragment.Tab.Notifications;
            case ME:
                return BottomBarFragment.Tab.Me;
            default:
                return BottomBarFragment.Tab.Home;
        }
    }

    private static Class<? extends PageableListViewFragment> fragmentClassOf(TabPage page) {
        switch (page) {
            case SEARCH:
                return BeautyCircle.getPageSearchFragmentClass();
            case NOTIFICATIONS:
                return BeautyCircle.getNotificationFragmentClass();
            case ME:
                return BeautyCircle.getBrowseFragmentClass();
            case SHOP:
                return ShopFragment.class;
            default:
                return BeautyCircle.getHomeFragmentClass();
        }
    }

    /** Shows the page and marks its tab in the bottom bar. */
    private void selectPage(TabPage page) {
        showPage(page);
        if (bottomBarFragment != null && bottomBarFragment.getView() != null) {
            bottomBarFragment.selectTab(toTab(page), true);
        }
    }

    /** Shows the page of the tab (made on first use), hiding the page shown before. */
    private void showPage(TabPage page) {
        if (page == currentPage && currentFragment != null) {
            return;
        }
        PageableListViewFragment fragment = pages.get(page);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fragment == null) {
            try {
                fragment = fragmentClassOf(page).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "cannot create the page " + page, e);
                return;
            }
            pages.put(page, fragment);
            ft.add(BeautyCircleResourceIds.fragment_main_panel, fragment);
        } else {
            ft.show(fragment);
        }
        PageableListViewFragment previous = currentFragment;
        if (previous != null && previous != fragment) {
            ft.hide(previous);
            previous.onPageHidden();
        }
        ft.commitNowAllowingStateLoss();
        currentPage = page;
        currentFragment = fragment;
        mainFragment = fragment;
        fragment.visible = true;
        fragment.onPositionSelected(page.ordinal());
        refreshTopBar(null);
    }

    public BottomBarFragment getBottomBarFragment() {
        return bottomBarFragment;
    }

    /**
     * Before the account is signed out by the server: the pages of the signed-in user (me,
     * notifications) are dropped and the home feed is shown, so nothing of the old account stays
     * on screen.
     */
    public void prepareForceLogout() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (TabPage page : new TabPage[]{TabPage.ME, TabPage.NOTIFICATIONS}) {
            Fragment fragment = pages.remove(page);
            if (fragment != null) {
                ft.remove(fragment);
            }
            if (currentPage == page) {
                currentPage = null;
                currentFragment = null;
            }
        }
        ft.commitNowAllowingStateLoss();
        selectPage(TabPage.DISCOVERY);
    }
}
