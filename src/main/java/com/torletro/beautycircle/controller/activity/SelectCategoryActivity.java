/*
 * Shows the circle categories fetched from the server as a single-choice list and returns the one
 * chosen to the caller. onCreate reads the "CategoryId" extra for a preselected category, adds a
 * done button to the top bar and builds the list. CircleType.listCircleTypes then fills the
 * adapter asynchronously, skipping null entries and those whose gAttr is "R_ON" or "NONE", and
 * checks the row whose id matches the preselected one. Tapping a row or the done button finishes
 * with RESULT_OK and puts the selected category's toString() under "Category". When nothing was
 * tapped or matched, the intent carries no extra.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.CircleType;
import com.torletro.beautycircle.model.network.ListResult;
import com.pf.common.utility.PromisedTask;

public class SelectCategoryActivity extends BaseActivity {

    private ArrayAdapter<CircleType> categoryAdapter;
    private AbsListView categoryListView;
    /**
     * Null until a row is tapped or the loaded list contains the preselected id.
     */
    private CircleType selectedCategory;
    /**
     * -1 means nothing is preselected; only positive ids are ever matched against the loaded list.
     */
    private Long selectedCategoryId = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.bc_activity_select_category);

        Intent intent = getIntent();
        if (intent != null) {
            // getLongExtra yields -1 when the extra is absent, keeping the "none" meaning.
            selectedCategoryId = intent.getLongExtra("CategoryId", -1L);
        }

        setTopBarTitle(StringResourceIds.bc_edit_circle_category_title);
        getTopBar().showRightButton();
        getTopBar().setRightIconText(R.string.bc_top_bar_done_btn);

        setupCategoryList();
    }

    @Override
    public void onRightBtnClick(final View v) {
        // Pressed before the list loads or before any match, this returns RESULT_OK with no
        // "Category" extra.
        finishWithSelectedCategory();
    }

    private void finishWithSelectedCategory() {
        Intent intent = new Intent();
        if (selectedCategory != null) {
            intent.putExtra("Category", selectedCategory.toString());
        }
        setResult(RESULT_OK, intent);
        super.handleBackPressed();
    }

    private void setupCategoryList() {
        categoryAdapter =
                new CategoryAdapter(this,
                        LayoutRes.bc_view_item_category_list,
                        BeautyCircleResourceIds.sharein_category_text,
                        BeautyCircleResourceIds.sharein_category_icon);
        categoryListView = (AbsListView) findViewById(BeautyCircleResourceIds.bc_category_list_view);
        // Single-choice mode shows at most one row as checked.
        categoryListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The item can be null only if the adapter holds a null, which onDone never adds;
                // the check guards the dereference anyway.
                CircleType selectedCategory = categoryAdapter.getItem(position);
                if (selectedCategory != null) {
                    SelectCategoryActivity.this.selectedCategory = selectedCategory;
                    selectedCategoryId = selectedCategory.id;
                    finishWithSelectedCategory();
                }
            }
        });

        CircleType.listCircleTypes()
                .done(new PromisedTask.TaskCallback<ListResult<CircleType>>() {
                    @Override
                    protected void onDone(ListResult<CircleType> result) {
                        // A null or empty reply leaves the list empty, and the preselection is
                        // never resolved.
                        if (result == null || result.results == null || result.results.isEmpty()) {
                            return;
                        }
                        // Tracks the adapter position of the row just added. It starts at -1 and
                        // is incremented only after an add, so skipped entries do not shift it.
                        // Example: results [A with gAttr "R_ON", B, C with id 7] and
                        // selectedCategoryId 7. A is skipped, B lands at index 0, and C lands at
                        // index 1, which is checked.
                        int checkedItemIndex = -1;
                        for (CircleType category : result.results) {
                            if (category == null || "R_ON".equals(category.gAttr) || "NONE".equals(category.gAttr)) {
                                continue;
                            }
                            categoryAdapter.add(category);
                            ++checkedItemIndex;
                            // equals on the boxed Long compares values, so an id of 7 matches 7
                            // even across different Long objects.
                            if (selectedCategoryId != null && selectedCategoryId > 0 && selectedCategoryId.equals(category.id)) {
                                selectedCategory = category;
                                // Display checked/selected item
                                categoryListView.setItemChecked(checkedItemIndex, true);
                            }
                        }
                    }
                });
    }

    /**
     * Renders each category as a name plus an icon from a caller-supplied row layout and view ids.
     */
    public static class CategoryAdapter extends ArrayAdapter<CircleType> {

        private final int layoutResId;
        private final int textViewResId;
        private final int iconViewResId;
        private final LayoutInflater inflater;

        public CategoryAdapter(Context context, int layoutResId, int textViewResId, int iconViewResId) {
            // Resource 0 is passed because getView inflates its own layout instead of relying on
            // the base adapter's default row.
            super(context, 0);

            this.layoutResId = layoutResId;
            this.textViewResId = textViewResId;
            this.iconViewResId = iconViewResId;
            // The inflater is fetched once and reused for every row.
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            CircleType category = getItem(position);
            View v = convertView;
            // Recycled rows are reused. New ones are inflated with the parent for layout params
            // but not attached, since the list attaches them itself.
            if (v == null) {
                v = inflater.inflate(layoutResId, parent, false);
            }
            TextView categoryName = (TextView) v.findViewById(textViewResId);
            // When the category is null the recycled row keeps its previous text.
            if (categoryName != null && category != null) {
                categoryName.setText(category.circleTypeName);
            }
            ImageView categoryIcon = (ImageView) v.findViewById(iconViewResId);
            if (category != null) {
                // The category's imgUrl is loaded into the icon, center-cropped to fill the view.
                categoryIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                categoryIcon.setImageURI(category.imgUrl);
            }
            return v;
        }
    }
}
