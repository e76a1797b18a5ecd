package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.torletro.beautycircle.model.ProductBrand;
import com.torletro.beautycircle.model.ProductPrice;
import com.torletro.beautycircle.model.ProductType;
import com.torletro.beautycircle.model.Sku;
import com.torletro.beautycircle.model.network.ListResult;

/**
 * The products page's SKU grid: the filters are picked as brand, type and price entries of the
 * page's filter panels (null = no filter). In browse mode every product is listed, unfiltered.
 */
public class ProductListAdapter extends PfProductListAdapter {
    public ProductBrand selectedBrand;
    public ProductType selectedType;
    public ProductPrice selectedPrice;
    /** Set when the filters must be reset (e.g. another account); the page clears it once it has. */
    public boolean needsReload;
    private boolean browseMode;

    public ProductListAdapter(Activity activity, ViewGroup listView, int itemLayoutId, PostActionListener listener) {
        super(activity, listView, itemLayoutId, listener, null);
    }

    public void resetFilters() {
        selectedBrand = null;
        selectedType = null;
        selectedPrice = null;
    }

    public void setBrowseMode(boolean browseMode) {
        this.browseMode = browseMode;
    }

    @Override
    protected ListResult<Sku> fetchPage(int offset, int remain, boolean usePagingVersion) {
        setBrandFilter(browseMode || selectedBrand == null ? null : selectedBrand.brandName);
        setTagFilter(browseMode || selectedType == null ? null : selectedType.typeName);
        setPriceFilter(browseMode || selectedPrice == null ? null : selectedPrice.priceRangeName);
        return super.fetchPage(offset, remain, usePagingVersion);
    }
}
