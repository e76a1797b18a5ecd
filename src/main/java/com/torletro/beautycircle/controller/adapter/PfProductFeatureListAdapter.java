/*
 * Shows a paged, single-column list of product features for one product id, with a type header
 * where the product type changes from the row above. The paging base calls fetchPage to load rows
 * and onBindItem to fill each row. fetchPage waits on a network request for the current productId.
 * onBindItem fills the header, thumbnail, title, description and two link areas. Taps on a row or
 * its buttons open the feature's info or try-it link through Intents.openUri. Until setProductId
 * is called, requests use the default id -1 and no per-product cache key is set.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.ProductFeature;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkProduct;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class PfProductFeatureListAdapter extends PfPagingArrayAdapter<ProductFeature, PfProductFeatureListAdapter.ItemViewHolder> {

    /**
     * Used to open links from the click handlers and, in fetchPage, to report request errors; the
     * constructor rejects null here.
     */
    private Activity activity;
    /**
     * Stays -1 until setProductId runs; fetchPage sends whatever value is stored here with each
     * page request.
     */
    private long productId = -1L;

    public PfProductFeatureListAdapter(@NonNull Activity context,
                                       @Nullable ViewGroup recyclerView,
                                       int userViewType,
                                       @Nullable PostActionListener postActionListener) {
        // null is passed in this slot, where the SKU list passes its class name; a per-product key
        // is set later by setProductId through setCacheKey.
        super(context, recyclerView, userViewType,
                20,
                null,
                postActionListener, true);
        // The check runs after super has already received context, so it only guarantees that
        // activity is non-null for the link and error handlers.
        if (context == null) {
            throw new NullPointerException("The first parameter cannot be null");
        }
        this.activity = context;
    }

    /**
     * Looks up every view once per inflated row; productTypeName is searched inside
     * productTypeOuter, so the row layout must contain product_type_outter or the constructor
     * throws a NullPointerException.
     */
    static class ItemViewHolder extends SimpleViewHolder {
        View productTypeOuter;
        TextView productTypeName;
        View productInfoBar;
        ImageView productThumb;
        TextView productTitleView;
        TextView productDescriptionView;
        View productInfoButton;
        View tryItOuter;

        public ItemViewHolder(View itemView) {
            super(itemView);
            productTypeOuter = itemView.findViewById(BeautyCircleResourceIds.product_type_outter);
            productTypeName = (TextView) productTypeOuter.findViewById(BeautyCircleResourceIds.product_type_name);
            productInfoBar = itemView.findViewById(BeautyCircleResourceIds.product_info_bar);
            productThumb = (ImageView) itemView.findViewById(BeautyCircleResourceIds.product_thumb);
            productTitleView = (TextView) itemView.findViewById(BeautyCircleResourceIds.product_title);
            productDescriptionView = (TextView) itemView.findViewById(BeautyCircleResourceIds.product_description);
            tryItOuter = itemView.findViewById(BeautyCircleResourceIds.product_try_it_outter);
            productInfoButton = itemView.findViewById(BeautyCircleResourceIds.product_info_btn);
        }
    }

    /**
     * The info button is shown only for a non-empty info link. Otherwise it is made INVISIBLE,
     * which keeps its space in the layout, and its listener is set to null so a recycled row
     * cannot open the previous item's link.
     */
    private void bindInfoLink(final ProductFeature data, final ItemViewHolder itemViewHolder) {
        final Uri infoUri = (data.metadata != null && data.metadata.infoLink != null && data.metadata.infoLink.isEmpty() == false) ? Uri.parse(data.metadata.infoLink) : null;
        final View.OnClickListener onClickListener = (infoUri == null) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intents.openUri(activity, infoUri, "BeautyCircle", "product_info");
            }
        };

        View productInfoButton = itemViewHolder.productInfoButton;
        if (productInfoButton != null) {
            int visibility = (onClickListener == null) ? View.INVISIBLE : View.VISIBLE;
            productInfoButton.setVisibility(visibility);
            productInfoButton.setOnClickListener(onClickListener);
        }
    }

    @Override
    protected void onBindItem(@Nullable ProductFeature data, int position, @Nullable ItemViewHolder itemViewHolder) {
        if (data == null || itemViewHolder == null) {
            return;
        }

        // set up product type name and visibility of product type bar
        View productTypeOuter = itemViewHolder.productTypeOuter;
        if (productTypeOuter != null) {
            String typeName = data.productType == null ? null : data.productType;
            boolean typeChange = false;

            // The header shows for the first row and wherever the type differs from the row above:
            // for types Lips, Lips, Eyes the headers are visible, gone, visible. If either this
            // row's or the previous row's type is null, the header stays gone.
            if (position == 0) { // it is first data
                typeChange = true;
            } else if (position > 0) { // it is data in the middle
                ProductFeature prevData = getItem(position-1);
                String prevTypeName = (prevData == null) ? null : prevData.productType;
                typeChange = (prevTypeName != null && typeName != null && !typeName.equals(prevTypeName)) ? true : false;
            }

            productTypeOuter.setVisibility(typeChange ? View.VISIBLE : View.GONE);
            productTypeOuter.setOnClickListener(null);
            if (itemViewHolder.productTypeName != null) {
                // The name is written even when the header is GONE, so the view always holds the
                // current item's type.
                itemViewHolder.productTypeName.setText(typeName);
            }
        }

        // An item layout that always show a product info bar
        View productInfoBar = itemViewHolder.productInfoBar;
        if (productInfoBar != null) {
            productInfoBar.setVisibility(View.VISIBLE);
        }

        // Set thumbnail
        ImageView productThumb = itemViewHolder.productThumb;
        if (productThumb != null) {
            // A null imgUrl passes null, clearing the image so a recycled row does not keep the
            // previous thumbnail.
            productThumb.setImageURI((data.imgUrl != null) ? Uri.parse(data.imgUrl) : null);
        }

        // Set title and description
        TextView productTitleView = itemViewHolder.productTitleView;
        if (productTitleView != null) {
            productTitleView.setText(data.productTitle);
        }

        TextView productDescriptionView = itemViewHolder.productDescriptionView;
        if (productDescriptionView != null) {
            productDescriptionView.setText(data.productDescription);
        }

        View tryItOuterView = itemViewHolder.tryItOuter;
        if (tryItOuterView != null) {
            // Same rule as bindInfoLink, applied to the try link: a missing or empty link hides
            // the area as INVISIBLE and removes its listener.
            final Uri tryLinkUri = (data.metadata != null && data.metadata.tryLink != null && data.metadata.tryLink.isEmpty() == false) ? Uri.parse(data.metadata.tryLink) : null;
            final View.OnClickListener onClickListener = (tryLinkUri == null) ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intents.openUri(activity, tryLinkUri, "BeautyCircle", "product_try_it");
                }
            };

            int visibility = (onClickListener == null) ? View.INVISIBLE : View.VISIBLE;
            tryItOuterView.setVisibility(visibility);
            tryItOuterView.setOnClickListener(onClickListener);
        }

        bindInfoLink(data, itemViewHolder);
    }

    @Override
    protected void onItemClick(ProductFeature data) {
        if (data == null) {
            return;
        }
        // When both links exist, a row tap opens the info link, and the try link is used only if
        // no info link is set; a feature with neither ignores the tap.
        Uri tryLinkUri = (data.metadata != null && data.metadata.tryLink != null && data.metadata.tryLink.isEmpty() == false) ? Uri.parse(data.metadata.tryLink) : null;
        Uri productInfoUri  = (data.metadata != null && data.metadata.infoLink != null && data.metadata.infoLink.isEmpty() == false) ? Uri.parse(data.metadata.infoLink) : null;

        if (productInfoUri != null) {
            Intents.openUri(activity, productInfoUri, "BeautyCircle", "product_info");
        } else if (tryLinkUri != null) {
            Intents.openUri(activity, tryLinkUri, "BeautyCircle", "product_try_it");
        }
    }

    @Override
    protected void onItemLongClick(ProductFeature data) {
    }

    /**
     * The key joins the full class name and the id; for example, id 42 gives
     * com.torletro.beautycircle.controller.adapter.PfProductFeatureListAdapter_42, so each product
     * keeps its own paged data.
     */
    public void setProductId(long productId) {
        this.productId = productId;
        // Set a unique ID for this product's paging data
        setCacheKey(PfProductFeatureListAdapter.class.getName() + "_" + productId);
    }

    @Nullable
    @Override
    protected ListResult<ProductFeature> fetchPage(int offset, final int remain, boolean usePagingVersion) {
        ListResult<ProductFeature> result = null;
        // run passes the response through unchanged, so get() later yields exactly the list the
        // request produced. onError forwards non-zero codes to the activity, which must be a
        // BaseActivity or the cast throws.
        final PromisedTask<ListResult<ProductFeature>, Void, ListResult<ProductFeature>> taskListener = new PromisedTask<ListResult<ProductFeature>, Void, ListResult<ProductFeature>>() {
            @Override
            protected ListResult<ProductFeature> run(ListResult<ProductFeature> sel) {
                return sel;
            }
            @Override
            protected void onError(int errorCode) {
                super.onError(errorCode);
                if (errorCode != 0) {
                    ((BaseActivity) activity).handleError(errorCode);
                }
            }
        };
        try {
            // offset and remain go straight to the request. get() waits for the chained task, so
            // this method blocks its caller until the request finishes; any exception is logged
            // and null is returned instead of a page.
            NetworkProduct.listProductFeaturesByUser(productId, offset, remain).then(taskListener);
            result = taskListener.get();
        } catch (Exception e) {
            Log.logException(e);
        }
        return result;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // With a single column, every row takes the full width, and the span lookup below always
        // returns 1.
        GridLayoutManager glm = new GridLayoutManager(context, 1);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                   @Override
                   public int getSpanSize(int position) {
                       boolean isSpecialViewType = isSpecialViewType(getItemViewType(position));
                       return 1;
                   }

                   private boolean isSpecialViewType(int viewType) {
                       return (viewType == -200 || viewType == -201);
                   }
               }
        );
        return glm;
    }
}
