/*
 * Shows a paged two-column grid of SKUs, loaded either from a filtered product listing or from a
 * keyword search. The setters store brand, category, price, tag and keyword values that fetchPage
 * reads on its next call, and a non-null keyword switches it to the search request. onBindItem
 * fills each cell with image, brand, name, tried count and average rating, and wires the try-it
 * icon to a deep link. A cell tap opens the product page, tagged with the source given at
 * construction or, if that is null, ProfileEvent's source at click time.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.clflurry.LooksTryitEvent;
import com.torletro.beautycircle.controller.clflurry.ProfileEvent;
import com.torletro.beautycircle.model.Sku;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkProduct;
import com.torletro.beautycircle.model.network.NetworkSearch;
import com.pf.common.utility.Log;

public class PfProductListAdapter extends PfPagingArrayAdapter<Sku, PfProductListAdapter.ItemViewHolder> {

    private static final String TAG = "PfProductListAdapter";

    private Activity activity;
    private String brandFilter;
    private String categoryFilter;
    private String priceFilter;
    private String tagFilter; // productTypeName
    private String searchKeyword;
    /**
     * Passed when a product page is opened; when null, ProfileEvent.getSource() is used instead,
     * read at each click.
     */
    private String source;

    public PfProductListAdapter(@NonNull Activity context,
                                @Nullable ViewGroup recyclerView,
                                int userViewType,
                                @Nullable PostActionListener postActionListener,
                                @Nullable String source) {
        // The class name is passed in this slot, so all instances share one fixed value regardless
        // of the filters set later.
        super(context, recyclerView, userViewType,
                20,
                PfProductListAdapter.class.getName(),
                postActionListener, true);
        if (context == null) {
            throw new NullPointerException("The first parameter cannot be null");
        }
        this.activity = context;
        this.source = source;
    }

    static class ItemViewHolder extends SimpleViewHolder {
        ImageView thumbView;
        TextView brandView;
        TextView nameView;
        TextView triedCountView;
        RatingBar ratingBar;
        View tryItIconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(BeautyCircleResourceIds.product_thumb);
            brandView = (TextView) itemView.findViewById(BeautyCircleResourceIds.product_brand);
            nameView = (TextView) itemView.findViewById(BeautyCircleResourceIds.product_name);
            triedCountView = (TextView) itemView.findViewById(BeautyCircleResourceIds.tried_count);
            ratingBar = (RatingBar) itemView.findViewById(BeautyCircleResourceIds.product_rating);
            tryItIconView = itemView.findViewById(BeautyCircleResourceIds.try_it_icon);
        }
    }

    @Override
    protected void onBindItem(final Sku data, int position, @Nullable ItemViewHolder itemViewHolder) {
        if (itemViewHolder == null) {
            return;
        }

        ImageView thumbView = itemViewHolder.thumbView;
        TextView brandView = itemViewHolder.brandView;
        TextView nameView = itemViewHolder.nameView;
        TextView triedCountView = itemViewHolder.triedCountView;
        RatingBar ratingBar = itemViewHolder.ratingBar;
        View tryItIconView = itemViewHolder.tryItIconView;
        // The listener is attached before the empty-row check, so every cell's icon gets one. A
        // tap does nothing unless the bound item and its tryLink are non-null.
        tryItIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null && data.tryLink != null) {
                    new LooksTryitEvent("click", "waterfall", null, "profile", null, null, false, null, null);
                    // The source parameter is joined onto tryLink with '&'; for example, a link
                    // ending in ?id=5 becomes ?id=5&SourceType=brand_page_try before parsing.
                    Intents.openDeepLink(activity, Uri.parse(data.tryLink + "&SourceType=brand_page_try"), null, null, false, true);
                }
            }
        });

        // A null item or an id of 0 counts as an empty row. The shown fields are cleared before
        // returning.
        if (data == null || data.id == 0) {
            // The views are used without null checks, so this item layout must contain all six
            // views looked up in ItemViewHolder.
            thumbView.setImageDrawable(null);
            brandView.setText("");
            nameView.setText("");
            triedCountView.setText("");
            ratingBar.setRating(0);
            return;
        }
        thumbView.setImageURI(data.imgOri);
        brandView.setText(data.brandName);
        nameView.setText(data.skuName);
        // The application context is passed rather than the activity itself when formatting the
        // tried-count text.
        triedCountView.setText(data.formatTriedCountText(activity.getApplicationContext()));
        // The average rating is ratingCount divided by reviewerCount. For example, 18 / 4 gives
        // 4.5 stars. If either count is missing or there are no reviewers, the rating is 0.
        ratingBar.setRating((data.ratingCount == null || data.reviewerCount == null || data.reviewerCount == 0) ? 0 : data.ratingCount / (float) data.reviewerCount);
    }

    @Override
    protected void onItemClick(Sku data) {
        // Cells with no detail link, including empty rows, ignore taps.
        if (data == null || data.detailLink == null) {
            return;
        }
        Intents.openProductPage(activity, data.detailLink, this.source != null ? this.source : ProfileEvent.getSource());
    }

    /**
     * The setters below only store their value; nothing reloads until the base calls fetchPage
     * again.
     */
    public void setBrandFilter(String keyword) {
        this.brandFilter = keyword;
    }
    public void setPriceFilter(String keyword)  {
        this.priceFilter = keyword;
    }
    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
    }
    public void setCategoryFilter(String keyword) {
        this.categoryFilter = keyword;
    }
    public void setTagFilter(String keyword) { this.tagFilter = keyword; }

    @Nullable
    @Override
    protected ListResult<Sku> fetchPage(int offset, final int remain, boolean usePagingVersion) {
        ListResult<Sku> result = null;
        try {
            // Search sends only the keyword, brand and category, so price and tag filters affect
            // only the listing request. get() blocks until the response arrives; failures are
            // logged and return null instead of a page.
            if (this.searchKeyword == null) {
                result = NetworkProduct.listSku(brandFilter, tagFilter, priceFilter, categoryFilter, offset, remain).get();
            } else {
                result = NetworkSearch.searchSkus(searchKeyword, brandFilter, categoryFilter, offset, remain).get();
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return result;
    }

    @Override
    protected void onItemLongClick(Sku data) {
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // In this two-column grid, ordinary cells take one span each, while view types -200 and
        // -201 take both spans and fill a whole row.
        GridLayoutManager glm = new GridLayoutManager(context, 2);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                   @Override
                   public int getSpanSize(int position) {
                       return isSpecialViewType(getItemViewType(position)) ? 2 : 1;
                   }

                   private boolean isSpecialViewType(int viewType) {
                       return viewType == -200 || viewType == -201;
                   }
               }
        );
        return glm;
     }
}
