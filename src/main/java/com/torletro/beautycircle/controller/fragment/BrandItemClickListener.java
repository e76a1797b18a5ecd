/*
 * Runs for a tap in the brand filter list; the chosen filter is written to the ProductListAdapter
 * before reload is called, and hidePanel runs last.
 */
package com.torletro.beautycircle.controller.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.ProductListAdapter;
import com.torletro.beautycircle.model.ProductBrand;

/**
 * Picks a brand filter: row 0 (the default entry) clears it. The button shows the choice, the
 * list reloads with it and the panel closes.
 */
class BrandItemClickListener implements AdapterView.OnItemClickListener {
    final PageProductsFragment fragment;

    BrandItemClickListener(PageProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProductBrand item = (ProductBrand) parent.getItemAtPosition(position);
        // A null row, or a list adapter of any other class, ends the tap here, so the filter, the
        // label and the open panel all stay as they were.
        if (item == null || !(fragment.adapter instanceof ProductListAdapter)) {
            return;
        }
        ((ProductListAdapter) fragment.adapter).selectedBrand = position == 0 ? null : item;
        // After a tap on row 0 the filter is null, yet the placeholder item still supplies the
        // button text; getView is null when the fragment has no view, and then only the filter and
        // the reload happen.
        View root = fragment.getView();
        if (root != null) {
            View label = root.findViewById(R.id.product_btn_brand_text);
            if (label instanceof TextView) {
                ((TextView) label).setText(item.toString());
            }
        }
        fragment.adapter.reload();
        fragment.hidePanel();
    }
}
