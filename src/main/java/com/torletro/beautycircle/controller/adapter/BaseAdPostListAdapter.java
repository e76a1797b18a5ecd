/*
 * Places native ad items into a paged post list at fixed positions. setupAds reads the offset and
 * interval from the session's fbAd config. It then creates an AdViewController and posts work that
 * inflates an ad container and refreshes the ad. Each onShown callback posts loadAd, which renders
 * the ad into that container, keeps up to three rendered views in adViews and tries to place the
 * next one. insertAdPost also runs whenever a page of items loads, so an ad lands once enough
 * posts exist past its slot; adIndex is shared by these paths and counts the ads placed so far.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.model.AdPost;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.Key;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.utility.AdViewController;
import com.torletro.beautycircle.utility.CheckerHolder;
import com.pf.common.AppContext;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.Log;
import com.lanroRel.AdLoader2;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;
import ui.utility.ToastUtils;

public abstract class BaseAdPostListAdapter<T extends SimpleViewHolder> extends PfPagingArrayAdapter<Post, T> {
    // ad
    boolean adEnabled;
    String adSlot;
    /**
     * Number of ads placed so far; it also picks which entry of adViews goes next and which slot
     * it goes to.
     */
    private int adIndex = 0;
    /**
     * Position of the first ad; initAdConfig may replace it with the server adOffset.
     */
    private int adStartPosition = 5;
    /**
     * Gap between consecutive ad slots; with the defaults, ads go at 5, 25, 45 and so on.
     */
    private int adIntervalLength = 20;
    protected String listType;
    public boolean adInserted;
    private ViewGroup adContainer;
    /**
     * Cleared once three ad views are held; setupAds then starts no loader until reset sets it
     * again.
     */
    private boolean canLoadAd = true;
    private AdViewController adLoader;
    /**
     * Set by subclasses that enable ads; while it is null, setupAds starts no loader.
     */
    PFADInitParam initParam;
    private boolean adReloadPending;
    protected Activity activity;



    BaseAdPostListAdapter(Activity activity, ViewGroup parent, int parentId, int index, String cacheKey, PostActionListener listener, boolean needHandle) {
        super(activity, parent, parentId, index, cacheKey, listener, needHandle);
        this.activity = activity;
    }

    /**
     * Returns the view at adIndex wrapped as an AdPost, or null when ads are off or no view has
     * been rendered for that index yet.
     */
    private AdPost getAdPost() {
        View adView = null;
        if (adEnabled) {
            if (adIndex < adViews.size()) {
                adView = adViews.get(adIndex);
            }
            if (adView != null) {
                return AdPost.fromAdView(adView);
            }
        }
        return null;
    }

    protected Key.Init.Response.FbAd getFbAd() {
        if (NetworkSession.misc != null) {
            return NetworkSession.misc.fbAd;
        }
        return null;
    }

    public void resetAdPending() {
        if (adReloadPending) {
            adReloadPending = false;
        }
    }

    /**
     * Runs after each shown ad. It does nothing while CheckerHolder.check() is true, before
     * prepareAdView has inflated the container, or when the activity fails the lifecycle check. A
     * rendered view is stored unless three are already held; in that case canLoadAd is cleared and
     * the view is dropped. An expired ad triggers a refresh, whose next onShown leads back here.
     */
    private void loadAd() {
        if (CheckerHolder.check() || adContainer == null || !LifecycleFilter.forActivity(activity).check()) {
            return;
        }
        PFAdViewResult pfAdViewResult = adLoader.renderAd(adContainer, null);
        View adView = pfAdViewResult.view;
        if (adView != null) {
            if (adViews.size() == 3) {
                canLoadAd = false;
                return;
            }
            adViews.add(adView);
            insertAdPost();
            return;
        }

        if (PFAdViewResult.ViewError.AD_EXPIRED == pfAdViewResult.error) {
            ToastUtils.showDebug("Reload ad by ad expired");
            adLoader.refreshAd();
        }
    }

    private boolean initAdConfig() {
        try {
            // Blocks until session init completes so the fbAd config read below is filled in; a
            // failure is logged and the defaults stay.
            NetworkSession.initSession().get();
        } catch (Exception e) {
            Log.e("PfBaseAdPostListAdapter", "initAdCfg", e);
            // ignore. Use default setting
        }
        if (CheckerHolder.check() || !adEnabled || !LifecycleFilter.forActivity(activity).check()) {
            return false;
        }
        Key.Init.Response.FbAd fbAd = getFbAd();
        // Server values are applied only when both are present and positive, e.g. adOffset 3 and
        // adLimit 10 give slots 3, 13, 23.
        if (fbAd != null && fbAd.adOffset != null && fbAd.adOffset > 0 && fbAd.adLimit != null && fbAd.adLimit > 0) {
            adStartPosition = fbAd.adOffset;
            adIntervalLength = fbAd.adLimit;
        }

        // Set to max value to make sure no ad will be inserted.
        if (adStartPosition == 0 && adIntervalLength == 0) {
            adStartPosition = Integer.MAX_VALUE;
            adIntervalLength = Integer.MAX_VALUE;
        }
        Log.d("PfBaseAdPostListAdapter", "Ad Setting: mAdStartPosition:" + adStartPosition + ", mAdIntervalLength:" + adIntervalLength);
        return true;
    }

    private void prepareAdView() {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                // Returns when no loader exists or it has no adapter yet, leaving adContainer null
                // so loadAd stays inert.
                if (adLoader == null) {
                    return;
                }
                if (adLoader.getAdapter() == null) {
                    return;
                }

                // Inflated without a parent; loadAd renders ads into this container and does
                // nothing while it is still null.
                adContainer = (ViewGroup) LayoutInflater.from(activity).inflate(LayoutRes.bc_view_pf_item_ad, null);
                adLoader.refreshAd();
            }
        });
    }

    /**
     * Entry point for ads: returns early when initAdConfig reports ads unavailable, and starts the
     * loader only when a subclass supplied initParam and canLoadAd is still set.
     */
    void setupAds() {
        if (!initAdConfig()) {
            return;
        }
        if (initParam != null && canLoadAd) {
            startAdLoader(initParam);
            prepareAdView();
        }
    }

    private void startAdLoader(PFADInitParam param) {
        adLoader = new AdViewController(param);
        adLoader.loadAd(activity);
        // Only onShown does work; it posts loadAd so each shown ad is rendered and queued for
        // insertion.
        adLoader.setAdCallback(new AdLoader2.ShowCallback() {
            @Override
            public void onLoaded(int adType) {

            }

            @Override
            public void onShown(int adType) {
                AppContext.post(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                });
            }

            @Override
            public void onLoadFailed(int adType) {

            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onRewarded(int adType) {

            }

            @Override
            public void onClicked(int adType) {

            }
        });
    }

    private void insertAdPost() {
        // Slot for the ad about to be placed, e.g. adIndex 1 with the defaults 5 and 20 gives 25.
        // The insert waits until the list holds more than addTo items, so with both settings at
        // Integer.MAX_VALUE the first slot is never reached.
        final int addTo = adIndex * adIntervalLength + adStartPosition;
        if (items.size() <= addTo) {
            return;
        }

        final AdPost adPost = getAdPost();
        if (adPost == null) {
            return;
        }
        // adIndex advances here, before the posted insert runs, so a second call in between takes
        // the next slot and the next ad view instead of placing this one again.
        final int placedIndex = adIndex++;
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                // Inserted at addTo, so the posts from that position on move down by one.
                insertItem(adPost, addTo);
                Log.d("PfBaseAdPostListAdapter", "data size: " + items.size() + " ad index: " + placedIndex + " insert into: " + addTo);
                adInserted = true;
            }
        });
    }

    @Override
    protected void onItemsLoaded() {
        // Each loaded page retries the pending slot, so an ad rendered before enough posts existed
        // is placed once the list grows past its slot.
        insertAdPost();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Ad items take the full row
                    if (getItemViewType(position) == -201) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips binding entirely when the activity fails the lifecycle check.
        if (!LifecycleFilter.forActivity(activity).check()) {
            return;
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Staggered grids have no span lookup, so ad items are made full-span here rather than in
        // onAttachedToRecyclerView.
        if (holder.getItemViewType() == -201) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams layoutParam = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                layoutParam.setFullSpan(true);
            }
        }
    }

    @Override
    public void reset() {
        // Restarts placement from the first slot and allows ad loading again before the base reset
        // runs.
        canLoadAd = true;
        adIndex = 0;
        super.reset();
    }


    public void clearItems() {
        adViews.clear();
    }
}
