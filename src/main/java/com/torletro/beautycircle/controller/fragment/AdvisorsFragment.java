/*
 * Lists the advisors that DoNetworkUser.getCalledUsers returns for the signed-in user, ten per
 * request, under a fixed title header, and opens a consult calling-history link when one is
 * tapped. loadData resolves the user, optionally resets paging and calls loadAdvisors.
 * loadAdvisors wraps the PromisedTask callback in a ListenableFuture and, as a side effect, stores
 * the next page key in pageKey. The success callback appends AdvisorItem rows to the shared items
 * list and pushes it to the adapter, and the finish callback ends the load-more, loading and
 * swipe-refresh states.
 */
package com.torletro.beautycircle.controller.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsEvent;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.ColorRes;
import com.torletro.beautycircle.DrawableResources;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkUser;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.guava.FutureSuccessCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import w.PfImageView;

public class AdvisorsFragment extends BaseRecyclerFragment implements FlexibleAdapter.OnItemClickListener {
    /**
     * Each constant carries a fixed string that getValue returns instead of its enum name; for
     * example ONE_ON_ONE_TAB yields "1to1_tab".
     */
    public enum Page {
        MENU_MESSAGE("menu_message"),
        ONE_ON_ONE_TAB("1to1_tab"),
        CALL_END("call_end");
        private final String name;

        Page(String name) {
            this.name = name;
        }

        public String getValue() {
            return this.name;
        }
    }

    /**
     * One list row for a single advisor record; if info is null, binding shows the placeholder
     * avatar, blank texts and the offline status.
     */
    private class AdvisorItem extends AbstractFlexibleItem<AdvisorViewHolder> {
        private final DoNetworkUser.BAInfo info;

        AdvisorItem(DoNetworkUser.BAInfo info) {
            this.info = info;
        }

        /**
         * Two rows match only when both carry info and share the same BC account user id. An id of
         * -1 never matches, so two rows with id -1 count as different, while two rows with id 42
         * count as equal.
         */
        public boolean equals(Object o) {
            if ((o instanceof AdvisorItem) && getInfo() != null) {
                final AdvisorItem item = (AdvisorItem) o;
                return item.getInfo() != null && getInfo().getBcAccountInfo().getUserId() != -1L && getInfo().getBcAccountInfo().getUserId() == item.getInfo().getBcAccountInfo().getUserId();
            } else {
                return false;
            }
        }

        public int hashCode() {
            return super.hashCode();
        }

        public int getLayoutRes() {
            return LayoutRes.bc_view_item_advisor;
        }

        public AdvisorViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new AdvisorViewHolder(view, adapter);
        }

        public void bindViewHolder(FlexibleAdapter adapter, AdvisorViewHolder advisorViewHolder, int position, List list) {
            // Binding is skipped unless the fragment is visible, since every branch below reads
            // getResources from the host fragment.
            if (AdvisorsFragment.this.isVisible()) {
                if (getInfo() != null && !TextUtils.isEmpty(getInfo().getBcAccountInfo().getAvatar())) {
                    advisorViewHolder.avatarView.setImageURI(Uri.parse(getInfo().getBcAccountInfo().getAvatar()));
                } else {
                    // A missing or empty avatar falls back to the bundled mugshot, so a recycled
                    // holder never keeps a previous advisor's picture.
                    advisorViewHolder.avatarView.setImageDrawable(getResources().getDrawable(DrawableResources.bc_avatar_mugshot));
                }
                if (getInfo() != null && !TextUtils.isEmpty(getInfo().getBcAccountInfo().getName())) {
                    advisorViewHolder.nameView.setText(getInfo().getBcAccountInfo().getName());
                } else {
                    // The text is cleared explicitly so a recycled holder does not keep a previous
                    // advisor's name; the brand line below follows the same rule.
                    advisorViewHolder.nameView.setText("");
                }
                if (getInfo() != null && !TextUtils.isEmpty(getInfo().getBrandAccountInfo().getName())) {
                    advisorViewHolder.brandView.setText(getInfo().getBrandAccountInfo().getName());
                } else {
                    advisorViewHolder.brandView.setText("");
                }
                // isActive drives three things together: the label, its text colour and the tint
                // of the status dot, so an active advisor reads as online in the online colour
                // throughout.
                advisorViewHolder.statusView.setText(getInfo() != null && getInfo().isActive() ? StringResourceIds.bc_online : StringResourceIds.bc_offline);
                advisorViewHolder.statusView.setTextColor(getResources().getColor(getInfo() != null && getInfo().isActive() ? ColorRes.bc_online : ColorRes.bc_offline));
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), DrawableResources.bc_dot_online_status, null);
                if (drawable != null) {
                    // SRC_ATOP paints the chosen colour over the dot's opaque pixels only, so the
                    // dot keeps its shape.
                    drawable.setColorFilter(
                            getResources().getColor(getInfo() != null && getInfo().isActive() ? ColorRes.bc_online : ColorRes.bc_offline),
                            PorterDuff.Mode.SRC_ATOP
                    );
                }
                advisorViewHolder.statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            }
        }

        public DoNetworkUser.BAInfo getInfo() {
            return this.info;
        }
    }

    private class AdvisorViewHolder extends FlexibleViewHolder {
        final TextView brandView;
        final PfImageView avatarView;
        final TextView nameView;
        final TextView statusView;

        /**
         * The four child views are looked up once per holder, so binding does not search the
         * layout again.
         */
        AdvisorViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            this.avatarView = (PfImageView) view.findViewById(BeautyCircleResourceIds.ba_avatar);
            this.nameView = (TextView) view.findViewById(BeautyCircleResourceIds.ba_name_text);
            this.brandView = (TextView) view.findViewById(BeautyCircleResourceIds.ba_brand_text);
            this.statusView = (TextView) view.findViewById(BeautyCircleResourceIds.ba_online_status);
        }
    }

    /**
     * A static header row that shows the advisors title and has no data to bind.
     */
    private class TitleItem extends AbstractFlexibleItem<RecyclerView.ViewHolder> {
        /**
         * Identity equality keeps each header instance distinct from every other item in the
         * adapter.
         */
        public boolean equals(Object o) {
            return this == o;
        }

        public int hashCode() {
            return super.hashCode();
        }

        public int getLayoutRes() {
            return LayoutRes.bc_view_advisor_title;
        }

        public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new TitleViewHolder(view);
        }

        public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List list) {
        }
    }


    private class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Requests one page of ten entries starting at next, which is null for the first page. Besides
     * completing the future, a successful response rewrites pageKey: a null next key becomes -2,
     * otherwise the server's key is stored, so the following loadData call continues from there.
     */
    private ListenableFuture<List<DoNetworkUser.BAInfo>> loadAdvisors(long userId, Long next, boolean refresh) {
        // The loading flag is raised before the request, and loadData's callbacks lower it again.
        setLoading(true);
        SettableFuture future = SettableFuture.create();
        DoNetworkUser.getCalledUsers(userId, 10, next, refresh).done(
                new PromisedTask.TaskCallback<DoNetworkUser.Result<List<DoNetworkUser.BAInfo>>>() {
                    protected void onDone(DoNetworkUser.Result<List<DoNetworkUser.BAInfo>> result) {
                        AdvisorsFragment.this.pageKey = result.getNext() == null ? -2L : result.getNext().longValue();
                        future.set(result.getResult());
                    }

                    protected void onCancelled() {
                        super.onCancelled();
                        // Cancellation and errors fail the future, so loadData's callback sees a
                        // failure rather than a list.
                        future.setException(new CancellationException());
                    }

                    protected void onError(PromisedTask.TaskError taskError) {
                        super.onError(taskError);
                        future.setException(new IOException(taskError));
                    }
                }
        );
        return future;
    }

    /**
     * The source string is kept under BACK_ACTIVITY and later sent as the BackActivity link
     * parameter when an advisor is tapped.
     */
    public static AdvisorsFragment newInstance(String from) {
        AdvisorsFragment fragment = new AdvisorsFragment();
        Bundle args = new Bundle();
        args.putString("BACK_ACTIVITY", from);
        fragment.setArguments(args);
        return fragment;
    }

    protected void loadData(boolean reset, boolean refresh) {
        final UserInfo userInfo = AccountManager.getUserInfo();
        // Without a signed-in user, no request is made and the loading flag is cleared.
        if (userInfo == null) {
            Log.w("AdvisorsFragment", "getAccountInfo is null", new IllegalArgumentException());
            setLoading(false);
            return;
        }
        // When a load is already marked in progress, this call clears the flag and returns without
        // starting another request.
        if (isLoading()) {
            setLoading(false);
            return;
        }
        // A reset restarts paging: a pageKey of -1 is sent as a null next key, and items gets a
        // fresh list so the old rows are dropped.
        if (reset) {
            this.pageKey = -1L;
            this.items = new ArrayList();
        }
        FutureUtils.addCallback(
                loadAdvisors(userInfo.id, this.pageKey == -1L ? null : Long.valueOf(this.pageKey), refresh),
                new FutureSuccessCallback<List<DoNetworkUser.BAInfo>>() {
                    // New rows are appended to items, then the whole list replaces the adapter's
                    // data; after two pages of ten, items holds twenty AdvisorItem rows.
                    public void onSuccess(List<DoNetworkUser.BAInfo> list) {
                        for (DoNetworkUser.BAInfo info : list) {
                            AdvisorsFragment.this.items.add(new AdvisorItem(info));
                        }
                        if (AdvisorsFragment.this.adapter != null) {
                            AdvisorsFragment.this.adapter.updateDataSet(AdvisorsFragment.this.items, false);
                        }
                    }

                    // Ends the load-more indicator, the loading flag and the swipe-refresh
                    // spinner, each guarded against a view or adapter that no longer exists.
                    public void onFinished() {
                        if (AdvisorsFragment.this.adapter != null) {
                            AdvisorsFragment.this.adapter.onLoadMoreComplete(null);
                        }
                        AdvisorsFragment.this.setLoading(false);
                        if (AdvisorsFragment.this.swipeRefreshLayout != null) {
                            AdvisorsFragment.this.swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    public void onFailure(Throwable th) {
                        super.onFailure(th);
                        // The network error is shown only when the host activity is a
                        // BaseActivity.
                        if (AdvisorsFragment.this.getActivity() instanceof BaseActivity) {
                            ((BaseActivity) AdvisorsFragment.this.getActivity()).showNetworkError(false);
                        }
                    }
                }
        );
    }

    /**
     * Opens the calling-history link for a tapped advisor row. Taps on the header, or on rows
     * without info, do nothing, and the method returns false in every case.
     */
    public boolean onItemClick(View view, int i) {
        if (!(this.adapter == null || !(this.adapter.getItem(i) instanceof AdvisorItem))) {
            final AdvisorItem item = (AdvisorItem) this.adapter.getItem(i);
            if (!(item == null || item.getInfo() == null)) {
                HttpRequest httpRequest = new HttpRequest("ymk://action_consult/calling_history?");
                try {
                    Bundle arguments = getArguments();
                    if (!(getActivity() == null || arguments == null)) {
                        // BackActivity is added only while the fragment has an activity and
                        // arguments, and it defaults to an empty string when none was stored.
                        httpRequest.addParam("BackActivity", arguments.getString("BACK_ACTIVITY", ""));
                    }
                    // The advisor record travels as JSON, URL-encoded in UTF-8 so that its quotes
                    // and braces survive inside the query string.
                    httpRequest.addParam("BAInfo", URLEncoder.encode(new Gson().toJson(item.getInfo()), "UTF-8"));
                    httpRequest.addParam("SourceType", AnalyticsEvent.getInitialSource());
                    // SourceId is left out when the analytics initial id is empty, while
                    // SourceType is always sent.
                    if (!TextUtils.isEmpty(AnalyticsEvent.getInitialId())) {
                        httpRequest.addParam("SourceId", AnalyticsEvent.getInitialId());
                    }
                    Intents.openUri(getActivity(), Uri.parse(httpRequest.buildUrl()));
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the error is logged and no link is opened.
                    Log.e("AdvisorsFragment", "", e);
                }
            }
        }
        return false;
    }

    public void onResume() {
        super.onResume();
        // refreshData is called on every resume, not only the first.
        refreshData();
    }

    /**
     * The title row is added as a scrollable header, so it scrolls with the list but stays out of
     * the items data set; nothing is added while the adapter is null.
     */
    protected void initData() {
        if (this.adapter != null) {
            this.adapter.addScrollableHeader(new TitleItem());
        }
    }
}
