package com.torletro.beautycircle.controller.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.model.ProductBrand;

/**
 * The brand index: row 0 ("All") goes to the top of the brand list, a letter to the first brand
 * whose name starts with it.
 */
class BrandIndexItemClickListener implements AdapterView.OnItemClickListener {
    final PageProductsFragment fragment;

    BrandIndexItemClickListener(PageProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.brandPanel == null || fragment.brandAdapter == null) {
            return;
        }
        AbsListView brandList = (AbsListView) fragment.brandPanel.findViewById(R.id.product_brand_list);
        if (brandList == null) {
            return;
        }
        if (position == 0) {
            brandList.setSelection(0);
            return;
        }
        String letter = String.valueOf(parent.getItemAtPosition(position));
        int count = fragment.brandAdapter.getCount();
        // Row 0 of the brand list is the default entry, so the search starts at row 1.
        for (int i = 1; i < count; ++i) {
            ProductBrand brand = fragment.brandAdapter.getItem(i);
            if (brand != null && brand.brandName != null && brand.brandName.regionMatches(true, 0, letter, 0, letter.length())) {
                brandList.setSelection(i);
                return;
            }
        }
    }
}
