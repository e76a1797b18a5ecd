/*
 * Shows a paged list of look posts under two header tabs, makeup and nails, plus a campaign
 * slideshow and a strip of brands. onCreateView reads the starting tab from the hosting activity's
 * "tab" extra, wires the header views, creates a PfLookPostListAdapter and starts the first loads;
 * each tab click repeats the same steps for its own look code. brandCode is shared state: the tab
 * handlers and onCreateView set it before loadBrands sends it as the search keyword. Brand results
 * fill both a horizontal strip and a sorted popup grid. An account listener and onResume decide
 * when the post list is reloaded.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.adapter.PfLookPostListAdapter;
import com.torletro.beautycircle.controller.adapter.PfUserListAdapter2;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.controller.adapter.UserPostListAdapter;
import com.torletro.beautycircle.controller.clflurry.PageViewLooksalon;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.model.CampaignGroup;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.view.widgetpool.common.SlideShowView;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;

import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;

public class LooksFragment extends PagingPostListFragment {

    private SlideShowView adSlideShow;

    /**
     * Underline under the selected tab; updateTabIndicator scales and moves it to match the chosen
     * tab text.
     */
    private View tabIndicator;
    private TextView nailsText;
    private TextView makeupText;

    /**
     * Starts as the intent's "tab" extra, which may be null; the tab click handlers set it to
     * "makeup" or "nail", and it is passed on when a brand's look list is opened.
     */
    public String selectedTab;
    /**
     * Holds "YMK" or "YCN", the same code given to the look adapter; loadBrands reads it, so it
     * must be set before every brand load.
     */
    public String brandCode; // Store the loading brandCode

    private HorizontalGridView brandsList;
    private PfUserListAdapter2 brandsAdapter;

    /**
     * Overlay holding the full brand grid; whether it is visible decides if onLeaveRequested
     * consumes a leave request.
     */
    private ViewGroup userGridPopup;
    private GridView userGridView;
    private PfUserListAdapter2 userGridAdapter;

    /**
     * Returns true when it used the leave request to hide the open brand grid, and false to let
     * the caller go on; it reads userGridPopup, so it relies on onCreateView having run.
     */
    @Override
    public boolean onLeaveRequested() {
        // Close UserGrid first
        if (userGridPopup.getVisibility() == View.VISIBLE) {
            toggleUserGrid(false);
            return true;
        }
        return false;
    }

    /**
     * Set to true once a logged-out user's campaign group loads; it is passed as a flag to
     * PageViewLooksalon events and is never reset in this class.
     */
    private boolean forcedRefresh = false;
    /**
     * Only flags the adapter when the signed-in user changes; the reload itself waits for
     * onResume, which reloads when forceRefresh is set. Added in onCreateView and removed in
     * onDestroy.
     */
    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onUserChanged(UserInfo newUser) {
            Log.d();
            if (adapter != null) {
                adapter.forceRefresh = true;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only this request code is handled, and it just redraws the current rows without
            // fetching posts again.
            case 48148:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Given to the PfLookPostListAdapter constructor in onCreateView as its action callback.
     */
    private final PostActionListener adapterCallback = new PageableListViewFragment.AdapterCallback();

    /**
     * Handles taps in the horizontal brand strip: each item view's tag carries the brand's
     * UserInfo, a page-view event is sent under the current look code, and that brand's look list
     * opens with selectedTab. The adapter cast relies on onCreateView having installed a
     * PfLookPostListAdapter.
     */
    private final AdapterView.OnItemClickListener brandClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserInfo user = (UserInfo) view.getTag();
            if (user != null) {
                if ("YMK".equals(((PfLookPostListAdapter)adapter).getLookCode())) {
                    new PageViewLooksalon("brand", "YMK", 0L, false, user.id);
                } else {
                    new PageViewLooksalon("brand", "YCN", 0L, false, user.id);
                }

                Intents.openMeList(
                        getActivity(),
                        user.id,
                        MeTabItem.MeListMode.Look,
                        selectedTab);
            }
        }
    };

    /**
     * Same steps as brandClickListener, but for the popup grid, which is a standard GridView and
     * so needs the android.widget listener type.
     */
    private final android.widget.AdapterView.OnItemClickListener userGridClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            UserInfo user = (UserInfo) view.getTag();
            if (user != null)
            {
                if ("YMK".equals(((PfLookPostListAdapter)adapter).getLookCode())) {
                    new PageViewLooksalon("brand", "YMK", 0L, false, user.id);
                } else {
                    new PageViewLooksalon("brand", "YCN", 0L, false, user.id);
                }

                Intents.openMeList(
                        getActivity(),
                        user.id,
                        MeTabItem.MeListMode.Look,
                        selectedTab);
            }
        }
    };

    /**
     * Steps run in a set order: header views first, then the adapter and its look code, then the
     * popup grid, and only then loadBrands, which needs both brand adapters and brandCode to
     * exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.bc_fragment_pf_general, parent, false);

        Activity activity = getActivity();
        Intent activityIntent = activity != null ? activity.getIntent() : null;
        // Read once on creation; a missing activity or intent leaves it null, which later selects
        // the makeup tab.
        selectedTab = activityIntent != null ? activityIntent.getStringExtra("tab") : null;

        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setTopBarTitle(StringResourceIds.bc_discovery_look);
        }

        // The header layout supplies the slideshow, tabs and brand strip looked up below; when
        // headerView is null those fields stay unset.
        setupListView(inflater, root, LayoutRes.bc_view_header_look_salon, LayoutRes.bc_view_footer);

        if (headerView != null) {
            adSlideShow = headerView.findViewById(BeautyCircleResourceIds.bc_look_salon_ad_panel);

            tabIndicator = headerView.findViewById(BeautyCircleResourceIds.SalonToolBarSelector);
            makeupText = headerView.findViewById(BeautyCircleResourceIds.bc_looks_makeup_text);
            // A makeup tap sends the page-view event with the adapter's current sourceId before
            // switching the look code, then reloads posts, moves the indicator, and reloads slides
            // and brands for the new code.
            headerView.findViewById(BeautyCircleResourceIds.bc_look_tab_makeup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTab = "makeup";
                    if (adapter instanceof PfLookPostListAdapter) {
                        new PageViewLooksalon("show", "YMK", ((PfLookPostListAdapter) adapter).sourceId, forcedRefresh, 0L);
                        brandCode = "YMK";
                        ((PfLookPostListAdapter) adapter).setLookCode("YMK");
                        adapter.reload();
                        updateTabIndicator(false);
                    }
                    loadCampaignSlides(getActivity(), adSlideShow, "ymk_look", "LookSalonMKD");
                    loadBrands();
                }
            });

            nailsText = headerView.findViewById(BeautyCircleResourceIds.bc_looks_nails_text);
            // Mirrors the makeup handler with the "YCN" code, the "ycn_look" slide key and the
            // indicator placed under nails.
            headerView.findViewById(BeautyCircleResourceIds.bc_look_tab_nails).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTab = "nail";
                    if (adapter instanceof PfLookPostListAdapter) {
                        new PageViewLooksalon("show", "YCN", ((PfLookPostListAdapter) adapter).sourceId, forcedRefresh, 0L);
                        brandCode = "YCN";
                        ((PfLookPostListAdapter) adapter).setLookCode("YCN");
                        adapter.reload();
                        updateTabIndicator(true);
                    }
                    loadCampaignSlides(getActivity(), adSlideShow, "ycn_look", "LookSalonMKD");
                    loadBrands();
                }
            });

            // In China builds the tab switcher is hidden, so only the tab chosen from the intent
            // can be shown.
            if (PackageUtils.isChinaBuild()) {
                headerView.findViewById(BeautyCircleResourceIds.bc_switch_tab_panel).setVisibility(View.GONE);
            }

            brandsList = headerView.findViewById(BeautyCircleResourceIds.bc_looks_brands_list);
            brandsAdapter = new PfUserListAdapter2(getActivity(), LayoutRes.bc_view_item_publications, BeautyCircleResourceIds.bc_publications_name);
            brandsList.setAdapter(brandsAdapter);
            brandsAdapter.setUserListType(NetworkUser.UserListType.BRAND);
            brandsAdapter.setFollowListener((UserPostListAdapter)adapter);
        }

        // Created after the header wiring; the tab handlers read the adapter field only when
        // tapped, so they get this instance.
        adapter = new PfLookPostListAdapter(getActivity(), listView, LayoutRes.bc_view_item_discover_list, adapterCallback);
        adapter.setFooterResId(LayoutRes.bc_view_pf_footer);
        // Only the exact value "nail" opens on nails; for example null, "makeup" or any other text
        // all fall through to the makeup branch.
        if ("nail".equals(selectedTab)) {
            brandCode = "YCN";
            ((PfLookPostListAdapter)adapter).setLookCode("YCN");
            updateTabIndicator(true);
            loadCampaignSlides(getActivity(), adSlideShow, "ycn_look", "LookSalonMKD");
        } else {
            brandCode = "YMK";
            ((PfLookPostListAdapter)adapter).setLookCode("YMK");
            updateTabIndicator(false);
            loadCampaignSlides(getActivity(), adSlideShow, "ymk_look", "LookSalonMKD");
        }
        // Paging is turned off, so the list shows only what reload fetches.
        adapter.setLoadMoreEnabled(false);
        adapter.reload();

        userGridPopup = root.findViewById(BeautyCircleResourceIds.bc_user_grid_popup);
        // A tap anywhere on the overlay itself closes the grid.
        userGridPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUserGrid(false);
            }
        });

        userGridView = userGridPopup.findViewById(BeautyCircleResourceIds.bc_user_grid_view);
        userGridAdapter = new PfUserListAdapter2(getActivity(), LayoutRes.bc_view_item_publications, BeautyCircleResourceIds.bc_publications_name);
        userGridView.setAdapter(userGridAdapter);
        userGridAdapter.setUserListType(NetworkUser.UserListType.BRAND);

        // Uses the brandCode chosen just above for the starting tab.
        loadBrands();

        setupCreatePostButton(root, true, false, false);
        showEmptyView(root, 0, true);

        // Paired with removeListener in onDestroy.
        AccountManager.addListener(accountListener);
        dispatchBottomBarCreated();
        return root;
    }

    @Override
    public void onDestroy() {
        AccountManager.removeListener(accountListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            // A logged-out state makes the event report a refresh even when forcedRefresh is still
            // false.
            boolean isLogout = AccountManager.getUserInfo() == null;
            if ("YMK".equals(((PfLookPostListAdapter)adapter).getLookCode())) {
                new PageViewLooksalon("show", "YMK", 0L, forcedRefresh || isLogout, 0L);
            } else {
                new PageViewLooksalon("show", "YCN", 0L, forcedRefresh || isLogout, 0L);
            }

            // An expired list is marked for forced refresh, so the reload below covers both expiry
            // and a user change flagged by accountListener.
            if (adapter.shouldRefresh()) {
                adapter.forceRefresh = true;
                Log.d("Set ForcedRefresh by refresh expired.");
            }
            if (adapter.forceRefresh) {
                adapter.reload();
            }
        }
    }

    /**
     * Signed-in users get the slideshow from localKey directly. Logged-out users first try the
     * campaignKey group; if that lookup fails or returns null, the code falls back to the localKey
     * group and also clears the slideshow's group.
     */
    private void loadCampaignSlides(final Activity activity, final SlideShowView slideShow, final String localKey, final String campaignKey) {
        UserInfo user = AccountManager.getUserInfo();
        if (user != null) {
            loadSlideShow(activity, slideShow, localKey);
        } else {
            CampaignGroup.findByName(campaignKey).done(new PromisedTask.TaskCallback<CampaignGroup>() {
                @Override
                public void onSuccess(CampaignGroup result) {
                    if (result == null) {
                        // A null group is sent through the failure path, so it gets the same
                        // fallback as a failed lookup.
                        onFailure(-2147483647);
                    } else {
                        slideShow.setCampaignGroup(activity, result);
                        // A campaign group that loads tags event sources and sets forcedRefresh,
                        // which later page-view events carry.
                        RegisterEvent.setSources("mkd");
                        forcedRefresh = true;
                        slideShow.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(int error) {
                    loadSlideShow(activity, slideShow, localKey);
                    slideShow.setCampaignGroup(activity, null);
                }
            });
        }
    }

    /**
     * Requests up to 999 users of list type "Brand" from offset 0, filtered by brandCode, with the
     * current account token; a result with a list goes to showBrands, while a null result or list
     * is reported through onError.
     */
    private void loadBrands() {
        ArrayList<String> userListTypes = new ArrayList<>();
        userListTypes.add("Brand");
        ArrayList<String> keywords = new ArrayList<>();
        keywords.add(brandCode);
        // The strip adapter is given the same code as the search keyword before the request goes
        // out.
        brandsAdapter.brandCode = brandCode;

        NetworkUser.getUsers(userListTypes, keywords, AccountManager.getAccountToken(), 0, 999).done(new PromisedTask.TaskCallback<ListResult<UserInfo>>() {
            @Override
            protected void onSuccess(ListResult<UserInfo> result) {
                if (result != null && result.results != null) {
                    showBrands(result.results);
                    return;
                }
                onError(-2147483645);
            }
        });
    }

    /**
     * A boxed Boolean allows three modes: true shows, false hides, and null flips the current
     * visibility. Each branch first refreshes the adapter of the view that will be seen, the grid
     * when opening and the strip when closing.
     */
    private void toggleUserGrid(Boolean show) {
        if (show == null) {
            show = userGridPopup.getVisibility() != View.VISIBLE;
        }
        if (show) {
            userGridAdapter.notifyDataSetChanged();
            userGridPopup.setVisibility(View.VISIBLE);
        } else {
            brandsAdapter.notifyDataSetChanged();
            userGridPopup.setVisibility(View.GONE);
        }
    }

    /**
     * An empty list hides the brand section and leaves both adapters holding their old items.
     * Otherwise both adapters are refilled, the strip in server order and the grid sorted by
     * display name, and their click listeners are bound again.
     */
    private void showBrands(List<UserInfo> infos) {
        // The size is read before the header check; loadBrands passes a non-null list only.
        int infoCount = infos.size();
        if (headerView == null) {
            Log.e("mHeaderView null");
            return;
        }
        View brandsContainer = headerView.findViewById(BeautyCircleResourceIds.bc_looks_brands_outer);

        if (infoCount == 0) {
            if (brandsContainer != null) {
                brandsContainer.setVisibility(View.GONE);
            }
            Log.i("No data, hide the Brands view.");
            return;
        }

        brandsAdapter.clear();
        brandsAdapter.addAll(infos);
        brandsList.setOnItemClickListener(brandClickListener);

        userGridAdapter.clear();
        userGridAdapter.addAll(infos);
        userGridAdapter.setUserListType(NetworkUser.UserListType.BRAND);
        userGridAdapter.sort(UserInfo.comparatorOfDisplayName);
        userGridView.setOnItemClickListener(userGridClickListener);

        if (brandsContainer != null) {
            brandsContainer.setVisibility(View.VISIBLE);

            View brandsHeader = brandsContainer.findViewById(BeautyCircleResourceIds.bc_looks_brands_header);
            View brandsSeeAll = brandsContainer.findViewById(BeautyCircleResourceIds.bc_looks_brands_see_all);
            // With five or more brands the header opens or closes the grid and "see all" is shown;
            // with four, for example, the header click is cleared and "see all" is hidden.
            if (infoCount >= 5) {
                brandsHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleUserGrid(null);
                    }
                });
                if (brandsSeeAll != null) {
                    brandsSeeAll.setVisibility(View.VISIBLE);
                }

            } else {
                brandsHeader.setOnClickListener(null);
                if (brandsSeeAll != null) {
                    brandsSeeAll.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Needs measured widths, so it checks the nails text, then the makeup text, then the
     * indicator; for the first one still at zero width it adds a one-shot layout listener that
     * removes itself and calls again with the same tab. It returns quietly if any of the three
     * views is missing.
     */
    private void updateTabIndicator(final boolean nails) {
        if (tabIndicator == null || makeupText == null || nailsText == null) {
            return;
        }

        int indicatorWidth = tabIndicator.getWidth();
        int nailWidth = nailsText.getWidth();
        if (nailWidth == 0) {
            nailsText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    updateTabIndicator(nails);
                }
            });
            return;
        }

        int makeupWidth = makeupText.getWidth();
        if (makeupWidth == 0) {
            makeupText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    updateTabIndicator(nails);
                }
            });
            return;
        }

        if (indicatorWidth == 0) {
            tabIndicator.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    updateTabIndicator(nails);
                }
            });
            return;
        }

        // The underline is scaled to the wider label and centred on the chosen tab. For example,
        // labels of 120 and 90 px give width 120; with an indicator 60 px wide the scale is 2.0; a
        // tab at left 200 and 180 px wide has its centre at 290, so translation is 290 − 60 = 230.
        int width = Math.max(nailWidth, makeupWidth);
        View tabView = nails ? (View) nailsText.getParent() : (View) makeupText.getParent();
        float scale = width / (float) indicatorWidth;
        float translation = (tabView.getLeft() + tabView.getWidth() / 2f) - (width / 2f);
        makeupText.setSelected(!nails);
        nailsText.setSelected(nails);

        // A running slide is cancelled so a quick second tap does not finish moving toward the old
        // tab. Pivot 0 makes scaling grow from the left edge, which the translation above assumes.
        tabIndicator.animate().cancel();
        tabIndicator.setPivotX(0);
        tabIndicator.setScaleX(scale);
        // Scale changes at once; only the move is animated over 200 ms, and only when the
        // indicator is already visible. The first time, it is placed directly and then shown.
        if (tabIndicator.getVisibility() == View.VISIBLE) {
            tabIndicator.animate().translationX(translation).setDuration(200).start();
        } else {
            tabIndicator.setScaleX(scale);
            tabIndicator.setTranslationX(translation);
            tabIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null slideshow skips the lookup. On success the group is set and the view shown; on
     * failure the group is cleared and the visibility is left as it was.
     */
    private void loadSlideShow(final Activity activity, final SlideShowView slideShow, final String key) {
        if (slideShow == null) {
            return;
        }

        CampaignGroup.findByName(key).done(new PromisedTask.TaskCallback<CampaignGroup>() {
            @Override
            public void onSuccess(final CampaignGroup result) {
                slideShow.setCampaignGroup(activity, result);
                slideShow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int error) {
                slideShow.setCampaignGroup(activity, null);
            }
        });
    }

    /**
     * Returns the look adapter's sourceId, or 0 when no adapter exists or it is another type.
     */
    public long getSalonId() {
        if (adapter instanceof PfLookPostListAdapter) {
            PfLookPostListAdapter adapter = (PfLookPostListAdapter) this.adapter;
            return adapter.sourceId;
        }
        return 0;
    }
}
