/*
 * Shows a paged list of posts for one event, with a campaign slideshow in the list header.
 * onCreateView builds the list, then calls parseIntent, which reads the event parameters from the
 * hosting activity's intent. parseIntent then creates an EventPostListAdapter, starts loading it
 * and fills the slideshow through loadCampaignSlides. The account listener is registered in
 * onCreateView and removed in onDestroy, and it only flags the adapter for refresh. onResume does
 * the reload when the adapter is flagged or shouldRefresh reports true, and it logs the shown
 * posts; onPause resets that logging.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.controller.adapter.EventPostListAdapter;
import com.torletro.beautycircle.controller.adapter.PostActionListener;
import com.torletro.beautycircle.model.CampaignGroup;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.view.widgetpool.common.SlideShowView;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class EventFeedFragment extends PagingPostListFragment {
    private SlideShowView slideShowView;
    /**
     * Set from the "eventId" extra, which gives 0 when the extra is absent; initAdapter passes it
     * to the adapter both as a number and as a string.
     */
    private Long eventId;
    private String locale;
    public String typeName;
    public boolean isShopMode;
    private String sourceType;
    /**
     * Copied onto the adapter only after initAdapter has already called its first reload().
     */
    public boolean forceRefresh;
    /**
     * Holds the result of the last successful lookup; when it has campaigns, loadCampaignSlides
     * reuses it instead of fetching again.
     */
    private CampaignGroup campaignGroup;

    /**
     * Only marks the adapter; the reload itself happens in onResume.
     */
    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onUserInfoChanged(final UserInfo userInfo) {
            Log.d();
            if (adapter != null) {
                // Mark the list for refresh when the account changes
                adapter.needsRefresh = true;
            }
        }
    };

    private final PostActionListener adapterListener = new PageableListViewFragment.AdapterCallback();

    // <editor-fold defaultstate="collapsed" desc="Override Methods">
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // For this request code the rows are redrawn from the adapter's current data, without
            // reloading.
            case 48148:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.bc_fragment_pf_general, container, false);
        setupListView(inflater, rootView, LayoutRes.bc_view_header_discover, LayoutRes.bc_view_footer);
        // headerView is set by setupListView, so this lookup has to come after it.
        slideShowView = (SlideShowView) headerView.findViewById(BeautyCircleResourceIds.bc_discover_ad_panel);

        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        // This has to follow setupListView, because parseIntent returns early while listView is
        // null, and it has to follow the slideShowView lookup, because it loads slides into that
        // view.
        parseIntent(intent);

        setupCreatePostButton(rootView, true, false, false);
        showEmptyView(rootView, 0, true);
        // Paired with removeListener in onDestroy.
        AccountManager.addListener(accountListener);
        dispatchBottomBarCreated();
        return rootView;
    }

    @Override
    public void onDestroy() {
        AccountManager.removeListener(accountListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            ((EventPostListAdapter) adapter).resetLogged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // When the refresh has expired, both flags are set, so the reload below runs as a
            // forced refresh.
            if (adapter.shouldRefresh()) {
                Log.d("Set ForcedRefresh by refresh expired.");
                adapter.forceRefresh = true;
                adapter.needsRefresh = true;
            }

            if (adapter.needsRefresh) {
                adapter.reload();
            }

            ((EventPostListAdapter) adapter).logPostShows();
        }
    }
    // </editor-fold>

    public void parseIntent(final Intent intent) {
        // Before setupListView has run, this leaves the fields and the adapter untouched.
        if (listView == null) {
            return;
        }

        // With a null intent the earlier field values are kept.
        if (intent != null) {
            this.eventId = intent.getLongExtra("eventId", 0);
            this.locale = intent.getStringExtra("locale");
            this.typeName = intent.getStringExtra("typeName");
            this.isShopMode = intent.getBooleanExtra("IsShopMode", false);
            this.sourceType = intent.getStringExtra("SourceType");
        }

        initAdapter();
        loadCampaignSlides(slideShowView);
    }

    private void initAdapter() {
        FragmentActivity ownerActivity = getActivity();
        // Without an activity no adapter is built, and the lifecycle methods skip their adapter
        // steps while it is null.
        if (ownerActivity == null) {
            Log.e("getActivity() null");
            return;
        }

        adapter = new EventPostListAdapter(ownerActivity, listView, LayoutRes.bc_view_item_discover_list, eventId, locale, sourceType, eventId.toString(), adapterListener);
        adapter.setFooterResId(LayoutRes.bc_view_pf_footer);
        ((EventPostListAdapter) adapter).resetLogged();
        adapter.setFooterVisible(false);
        adapter.reload();
        adapter.forceRefresh = forceRefresh;
    }

    private void loadCampaignSlides(final SlideShowView slideShowView) {
        if (slideShowView == null) {
            return;
        }
        // A cached group with campaigns is applied only to an empty slideshow, so repeated calls
        // do not reset the slides that are showing.
        if (campaignGroup != null && campaignGroup.campaigns != null && !campaignGroup.campaigns.isEmpty()) {
            if (slideShowView.isEmpty()) {
                slideShowView.setCampaignGroup(getActivity(), campaignGroup);
            }
        } else {
            // For example, with isShopMode false, typeName "nail" picks "specialevent_ycn" and
            // "makeup" picks "specialevent_ymk". Shop mode, or any other or empty typeName, keeps
            // "shopthelook".
            String tag = "shopthelook";
            if (!isShopMode && !TextUtils.isEmpty(typeName) && typeName.equals("nail")) {
                tag = "specialevent_ycn";
            } else if (!isShopMode && !TextUtils.isEmpty(typeName) && typeName.equals("makeup")) {
                tag = "specialevent_ymk";
            }
            CampaignGroup.findByName(tag).done(new PromisedTask.TaskCallback<CampaignGroup>() {
                @Override
                public void onSuccess(CampaignGroup result) {
                    // The result is cached, so the next call skips the lookup if it has campaigns.
                    campaignGroup = result;
                    slideShowView.setCampaignGroup(getActivity(), campaignGroup);
                }

                @Override
                public void onError(int errorCode) {
                    // On failure the slideshow is given a null group.
                    slideShowView.setCampaignGroup(getActivity(), null);
                }
            });
        }
    }

    public void applyBackgroundColor(final int color) {
        // Row backgrounds and the list view background are set separately; each step is skipped
        // when its target is missing.
        if (adapter instanceof EventPostListAdapter) {
            ((EventPostListAdapter) adapter).setListBackground(color);
            adapter.notifyDataSetChanged();
        }
        if (listView != null) {
            listView.setBackgroundColor(color);
        }
    }
}
