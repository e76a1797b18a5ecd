/*
 * Renders product SKU entries either as a thumbnail image or as a tinted color swatch, each with
 * the SKU name. getDisplayType decides which form an item takes, and getLayoutResId picks a
 * matching layout. The static bindView shows or hides views for that form, so it can be reused
 * outside this adapter; getView inflates the adapter's one layout and calls it.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.model.Sku;

import w.TintableImageView;

/**
 * SKU Item Adapter \n
 * There are 2 types of SKU, thumb and color value \n
 * 1. Thumb -> showing thumb image of SKU \n
 * 2. Color value -> showing the color value of SKU \n
 */
public class SkuItemAdapter extends ArrayAdapter<Sku.SkuItem> {

    public enum skuDisplayType {
        TYPE_UNKNOWN, // 0. Unknown type
        TYPE_COLOR_PALETTE,//1. Color value
        TYPE_THUMB//2. Thumb
    }

    protected LayoutInflater inflater;
    protected int layoutResId;
    protected Activity activity;

    public SkuItemAdapter(Activity context, int layoutResourceId) {
        super(context, layoutResourceId);
        activity = context;
        layoutResId = layoutResourceId;
        inflater = context.getLayoutInflater();
    }

    /**
     * An image URL wins over colors, so an item with both is TYPE_THUMB; a null item, or one with
     * neither, is TYPE_UNKNOWN.
     */
    public static skuDisplayType getDisplayType(Sku.SkuItem item) {
        skuDisplayType type = skuDisplayType.TYPE_UNKNOWN;
        if (item != null && item.imgUrl != null && !item.imgUrl.toString().isEmpty()) {
            type = skuDisplayType.TYPE_THUMB;
        } else if (item != null && item.colors != null && !item.colors.isEmpty()) {
            type = skuDisplayType.TYPE_COLOR_PALETTE;
        }
        return type;
    }

    public static int getLayoutResId(Sku.SkuItem item) {
        // Palette and unknown items share the color layout; only thumbnails get the rectangle
        // layout.
        int layoutId = LayoutRes.bc_view_product_color;
        if (getDisplayType(item) == skuDisplayType.TYPE_THUMB) {
            layoutId = LayoutRes.bc_view_product_rectangle;
        }
        return layoutId;
    }

    /**
     * The view must contain the thumb, palette and name views, since each is used without a null
     * check; known types store the item as the view tag and unknown ones clear it.
     */
    public static View bindView(View view, Sku.SkuItem item) {

        ImageView image = (ImageView) view.findViewById(BeautyCircleResourceIds.sku_item_thumb);
        TintableImageView colorPalette = (TintableImageView) view.findViewById(BeautyCircleResourceIds.color_palette);
        TextView colorName = (TextView) view.findViewById(BeautyCircleResourceIds.color_name);

        skuDisplayType type = getDisplayType(item);
        if (type == skuDisplayType.TYPE_THUMB) {

            view.setTag(item);
            image.setVisibility(View.VISIBLE);
            image.setImageURI(item.imgUrl);

            colorPalette.setVisibility(View.GONE);

            colorName.setText(item.nameS);
            colorName.setVisibility(View.VISIBLE);

        } else if (type == skuDisplayType.TYPE_COLOR_PALETTE) {

            view.setTag(item);
            image.setVisibility(View.GONE);

            Integer skuColor = item.parseColor();
            // A null color from parseColor clears the tint instead of keeping an earlier one.
            colorPalette.setColorFilter(skuColor == null ? null : ColorStateList.valueOf(skuColor));
            colorPalette.setVisibility(View.VISIBLE);

            colorName.setText(item.nameS);
            colorName.setVisibility(View.VISIBLE);

        } else {
            view.setTag(null);
            image.setVisibility(View.GONE);
            colorPalette.setVisibility(View.GONE);
            colorName.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            // Every row uses the layout given at construction, not the per-item one from
            // getLayoutResId.
            view = inflater.inflate(layoutResId, parent, false);
        }

        bindView(view, getItem(position));

        return view;
    }
}
