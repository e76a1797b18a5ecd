/*
 * Base screen for a searchable list: subclasses fill a fixed list once and a filtered list for the
 * current filter text. Each edit in the filter box stores the text and re-posts a runnable 300 ms
 * later, so fast typing leads to one rebuild after a pause. showFilteredList rebuilds filteredList
 * only when the filter differs from the last one used or a refresh is forced. The clear button
 * empties the box, which goes through the same path.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;

import org.apache.commons.lang3.StringUtils;

import w.PreferenceView;

public abstract class BaseInfoActivity extends BaseActivity {
    protected LinearLayout fixedList;
    protected LinearLayout filteredList;

    /**
     * Latest text of the filter box, updated on every edit; it starts empty, so the first
     * population uses an empty filter.
     */
    protected String filterText = "";

    /**
     * Filter the filtered list was last built with; it is null until the first showFilteredList
     * call, so that call always populates.
     */
    private String currentFilter;
    private EditText filterEdit;
    private View filterClean;

    private final Runnable filterRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (BaseInfoActivity.this.filteredList) {
                refreshFilter();
            }
        }
    };

    protected static CharSequence highlightMatches(String text, String matchs) {
        Spannable spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(matchs)) {
            int index = 0;
            index = StringUtils.indexOfIgnoreCase(text, matchs, index);
            // Search resumes one character past each hit, so overlapping hits all get spans: "aaa"
            // with "aa" marks 0-2 and 1-3. Matching ignores case, and a null or empty pattern
            // leaves the text unmarked.
            while (index != -1) {
                spannable.setSpan(new BackgroundColorSpan(0xffffff00), index, index + matchs.length(), 0);
                index = StringUtils.indexOfIgnoreCase(text, matchs , index + 1);
            }
        }
        return spannable;
    }

    protected void showFilteredList(String filter, boolean refresh) {
        if (currentFilter == null) {
            currentFilter = filter;
        } else {
            // filter not changes
            if (!refresh && currentFilter.equals(filter)) {
                return;
            }
        }

        currentFilter = filter;
        // The list is cleared first, so populateFilteredList only has to append views for the new
        // filter.
        filteredList.removeAllViews();
        populateFilteredList(currentFilter);
    }

    protected void refreshFilter() {
        showFilteredList(this.filterText, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.bc_info_list_activity);
        showDefaultTopBar = false;

        fixedList = (LinearLayout)findViewById(BeautyCircleResourceIds.fixed_list);
        filteredList = (LinearLayout)findViewById(BeautyCircleResourceIds.filtered_list);

        populateFixedList();
        showFilteredList(filterText, false);
        filterRunnable.run();

        filterEdit = (EditText) findViewById(BeautyCircleResourceIds.edit_filter_text);
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                filterText = filterEdit.getText().toString();
                filterClean.setEnabled(!filterText.isEmpty());
                // The pending refresh is cancelled before a new one is posted, so typing "abc"
                // with under 300 ms between keys gives one refresh, 300 ms after the "c".
                filterEdit.removeCallbacks(filterRunnable);
                filterEdit.postDelayed(filterRunnable, 300);
            }
        });
        filterClean = findViewById(BeautyCircleResourceIds.edit_filter_clean);
        filterClean.setEnabled(false);
        filterClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through afterTextChanged, which disables this button and
                // schedules a refresh with an empty filter.
                filterEdit.setText("");
            }
        });
    }

    protected abstract void populateFixedList();
    protected abstract void populateFilteredList(String filterText);


    public static class LongPreference extends PreferenceView.Builder {
        public LongPreference(Context context) {
            super(context);
            withLayoutResId(LayoutRes.pf_preference_long_view);
        }
    }
}
