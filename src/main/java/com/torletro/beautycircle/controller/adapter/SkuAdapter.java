package com.torletro.beautycircle.controller.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torletro.beautycircle.AppResources;
import com.torletro.beautycircle.model.Sku;
import com.torletro.beautycircle.model.network.NetworkProduct;
import com.torletro.beautycircle.model.network.NetworkSearch;
import com.torletro.beautycircle.model.network.NetworkUtils;
import com.torletro.beautycircle.model.network.ListResult;
import com.pf.common.utility.PromisedTask;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.nostra13.universalimageloader.UICImageView;
import com.renvivel.model.Model;

import java.util.concurrent.CancellationException;

/**
 * Adapter to show SkuList
 */
@SuppressLint("ViewConstructor")
public class SkuAdapter extends PfPagingArrayAdapter<Model, SimpleViewHolder> {

    private Activity activity;
    private String token, locale, brandId, sortType, keyword;

    /**
     * The activity must be non-null because binding reads its application context. The check runs
     * after super() because Java requires super() to come first.
     */
    public SkuAdapter(Activity activity, ViewGroup viewGroup, int resId, PostActionListener listener) {
        super(activity, viewGroup, resId,
                20, SkuAdapter.class.getName(),
                listener, true);
        if (activity == null) {
            throw new NullPointerException("The first parameter cannot be null");
        }
        this.activity = activity;
    }

    public void setToken(String token) {
        this.token = token;
    }
    public void setLocale(String locale) {
        this.locale = locale;
    }
    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Callback function which is called when user select a Sku
     * @param sku The Sku be selected.
     */
    protected void onSelectSku(Sku sku) {
    }

    /**
     * Callback function which is called after a Sku item is bound.
     * @param sku The Sku after be binded.
     */
    protected void onBindSku(Sku sku) {
    }

    /**
     * To get the result for each page in onLoadingData.
     * @param page Get which page
     * @return PageResult<Sku>
     */
    protected NetworkUtils.PageResult<Sku> loadSkus(int page, int itemPerPage) {
        NetworkUtils.PageResult<Sku> result;
        try {
            // A null keyword lists SKUs by brand and sort type. Any other keyword runs a search
            // that ignores brandId and sortType. get() blocks the calling thread until the request
            // finishes.
            result = (this.keyword==null ? NetworkProduct.listSkus(locale, brandId, sortType, token, page, itemPerPage) :
                        NetworkSearch.searchSkus(this.keyword, null, null, (page - 1) * itemPerPage, itemPerPage)).get();
        } catch (CancellationException | InterruptedException | PromisedTask.TaskError e) {
            // A cancelled, interrupted or failed request yields a null page instead of throwing.
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Begin binding process. View to load Sku items.
     * @param model The model to be bound with View.
     * @param view The View need model as Tag.
     */
    protected void bindView(Model model, View view) {
        // Every model handed to this adapter is assumed to be a Sku, so any other type fails the
        // cast.
        bindSkuView((Sku)model, view);
    }

    /**
     * Binding method for Sku.
     * It called by bindView.
     * @param sku The Sku provide data.
     * @param view The view need to be bound.
     */
    protected void bindSkuView(Sku sku, View view) {
        // A null view is ignored.
        if (view != null) {
            final UICImageView thumbView = (UICImageView)view.findViewById(AppResources.IdRes.product_thumb);
            final TextView brandView = (TextView)view.findViewById(AppResources.IdRes.product_brand);
            final TextView nameView = (TextView)view.findViewById(AppResources.IdRes.product_name);
            final TextView triedCountView = (TextView)view.findViewById(AppResources.IdRes.tried_count);
            final RatingBar ratingBar = (RatingBar)view.findViewById(AppResources.IdRes.product_rating);
            // A null Sku or one with id 0 is treated as an empty slot. Its tag, thumbnail,
            // texts and rating are cleared.
            if (sku != null && sku.id != 0) {
                view.setTag(sku);
                thumbView.setImageURI(sku.imgOri);
                brandView.setText(sku.brandName);
                nameView.setText(sku.skuName);
                triedCountView.setText(sku.formatTriedCountText(activity.getApplicationContext()));
                // The shown rating is the average score, for example 18 / 4 reviewers = 4.5. It is
                // 0 when either count is null or there are no reviewers.
                ratingBar.setRating(sku.ratingCount!=null && sku.reviewerCount!=null && sku.reviewerCount != 0 ? (float)sku.ratingCount / sku.reviewerCount : 0);
            } else {
                view.setTag(null);
                thumbView.setImageDrawable(null);
                brandView.setText("");
                nameView.setText("");
                triedCountView.setText("");
                ratingBar.setRating(0);
            }
        }
    }

    /**
     * Selecting process. Select Sku.
     * @param model The model which be selected.
     */
    @Override
    protected void onItemClick(Model model) {
        onSelectSku((Sku)model);
    }

    /**
     * Callback function after item bound.
     * @param model The model bound to a View
     */
    @Override
    protected void onItemBound(Model model) {
        onBindSku((Sku)model);
    }

    /**
     * The paging base asks pages by offset; loadSkus counts pages from 1 (offset 0 = page 1).
     */
    @Override
    protected ListResult<Model> fetchPage(int offset, int limit, boolean refresh) {
        NetworkUtils.PageResult<Sku> page = loadSkus(offset / limit + 1, limit);
        if (page == null) {
            return null;
        }
        ListResult<Model> result = new ListResult<>();
        result.totalSize = page.totalSize;
        result.results = page.results != null ? new java.util.ArrayList<Model>(page.results) : null;
        return result;
    }

    @Override
    protected void onBindItem(Model model, int position, SimpleViewHolder holder) {
        if (holder != null) {
            bindView(model, holder.itemView);
        }
    }

    /** Two SKU cards a row. */
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(activity != null ? activity : context, 2);
    }

}
