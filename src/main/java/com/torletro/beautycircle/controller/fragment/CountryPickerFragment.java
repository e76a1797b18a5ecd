/*
 * Lets the user pick a country from a list backed by CountryAdapter, with an optional search bar
 * that filters the list, a label naming the selected country and a back button that finishes the
 * host activity. The arguments Bundle switches each of these parts on or off and may give a
 * pre-activated country code to the adapter. All wiring happens in onActivityCreated, after
 * onCreateView has inflated the layout, so findView can reach the views. A listener given through
 * setOnItemClickListener hears a tap only when the tapped country differs from the current
 * selection.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.beautycircle.BaseFragment;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.adapter.CountryAdapter;
import com.torletro.beautycircle.model.Country;

import java.util.Objects;

public class CountryPickerFragment extends BaseFragment {

    protected CountryAdapter adapter;

    TextView currentCountryName;
    View backButton;

    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Closes the whole host activity rather than popping the fragment; getActivity is null once
     * the fragment is detached, so the null check turns a late click into a no-op.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    };

    /**
     * Keeps the adapter's selection and the label in step; both the list click handler and the
     * initial label setup depend on this pairing.
     */
    private void selectCountry(Country aCountry) {
        adapter.setSelectedItem(aCountry);
        currentCountryName.setText(aCountry.getDisplayName());
    }

    /**
     * Bundle.getBoolean returns false for a missing key, so any flag that was not passed hides its
     * view; with no arguments at all the layout's own visibility is left as it is.
     */
    private void updateViewVisibility() {
        final Bundle fragmentArgs = getArguments();
        if (fragmentArgs != null) {
            boolean isShowSearchBar = fragmentArgs.getBoolean("BUNDLE_KEY_SHOW_SEARCH_BAR");
            boolean isShowCurrentCountry = fragmentArgs.getBoolean("BUNDLE_KEY_SHOW_CURRENT_COUNTRY");
            boolean isShowBack = fragmentArgs.getBoolean("BUNDLE_KEY_SHOW_BACK_BTN");
            findView(R.id.country_picker_search_bar).setVisibility(isShowSearchBar ? View.VISIBLE : View.GONE);
            findView(R.id.current_country_name_container).setVisibility(isShowCurrentCountry ? View.VISIBLE : View.GONE);
            // The divider shows if either part above it shows: search bar on and current country
            // off still gives a visible divider, and only both off hides it.
            findView(R.id.country_picker_search_bar_divider).setVisibility((isShowSearchBar || isShowCurrentCountry) ? View.VISIBLE : View.GONE);
            findView(R.id.top_bar_btn_back).setVisibility(isShowBack ? View.VISIBLE : View.GONE);
        }
    }

    public final <V extends View> V findView(int id) {
        // getView is null before onCreateView returns a view and after the view is destroyed, so
        // calling this outside that window throws NullPointerException instead of returning null.
        return Objects.requireNonNull(getView()).findViewById(id);
    }

    public Country getSelectedCountry() {
        return adapter.getSelectedItem();
    }

    /**
     * The adapter is always created. The pre-activated code is null when its key is absent or
     * there are no arguments.
     */
    protected void createAdapter() {
        final Bundle fragmentArgs = getArguments();
        String preActivatedCountryCode = null;
        if (fragmentArgs != null) {
            preActivatedCountryCode = fragmentArgs.getString("BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE");
        }
        adapter = new CountryAdapter(getActivity(),  preActivatedCountryCode);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener aOnItemClickListener) {
        onItemClickListener = aOnItemClickListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView because findView needs getView to be non-null,
        // which holds only once onCreateView has returned.
        updateViewVisibility();

        backButton = findView(R.id.top_bar_btn_back);
        if (backButton != null) {
            backButton.setOnClickListener(backClickListener);
        }
        currentCountryName = findView(R.id.current_country_name);

        final EditText searchBar = findView(R.id.country_picker_search_bar);
        final ListView listView = findView(R.id.country_picker_listview);

        // The adapter must exist before the watchers below can fire and before the label is filled
        // from its selection.
        createAdapter();

        adapter.getSelectedItem();

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on the whole current text after every edit, so clearing the field passes
                // an empty string to the adapter.
                adapter.filter(s.toString());
            }
        });
        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is hidden while the field has focus and restored from the string
                // resource when focus leaves.
                if (hasFocus) {
                    searchBar.setHint("");
                } else {
                    searchBar.setHint(StringResourceIds.bc_launcher_search);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Compares by reference, so tapping the already selected row returns early and the
                // outside listener is not told.
                if (adapter.getSelectedItem() == adapter.getItemAt(position)) {
                    return;
                }

                selectCountry(adapter.getItemAt(position));

                if (CountryPickerFragment.this.onItemClickListener != null) {
                    CountryPickerFragment.this.onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });

        // Calls getDisplayName on the selection directly, so the adapter must already hold a
        // selected country once it is created.
        currentCountryName.setText(adapter.getSelectedItem().getDisplayName());
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bc_country_picker, container, false);
    }
}
