/*
 * Backs a country picker. It copies Country.ALL into a master list, marks the country whose key
 * matches the given key as selected, and shows a filtered view of that list. filter swaps the
 * visible list and refreshes, and getView draws each visible country's name and highlights the
 * selected one.
 */
package com.torletro.beautycircle.controller.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.model.Country;
import com.pf.common.utility.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class CountryAdapter extends BaseAdapter {

    private final List<Country> allItems;
    private List<Country> filteredItems;
    protected final Context context;
    private Country selectedItem = Country.EMPTY;

    public CountryAdapter(Context context, String selectedItemKey) {
        super();
        this.context = context;
        allItems = new LinkedList<>();
        // requireNonNull makes construction fail at once if Country.ALL is null.
        allItems.addAll(Objects.requireNonNull(Country.ALL));
        initItems(allItems, selectedItemKey);
    }

    private void initItems(List<Country> items, String selectedItemKey) {
        for (Country country : items) {
            // equalsIgnoreCase with a null key is false, so a null key leaves Country.EMPTY
            // selected; the loop does not break, so if several keys match, the last one wins.
            if (country.getKey().equalsIgnoreCase(selectedItemKey)) {
                selectedItem = country;
            }
            Log.d("locale : \t" + country);

        }
        // The visible list starts as the same object as the master list, not a copy.
        filteredItems = items;
    }

    public void filter(String displayNameQ) {
        List<Country> filtered;
        // A null or empty query restores the full list; otherwise names are matched as
        // case-insensitive substrings, e.g. "ANA" becomes "ana" and keeps "Canada", and countries
        // with a null display name are dropped.
        if (TextUtils.isEmpty(displayNameQ)) {
            filtered = allItems;
        } else {
            final String nameQuery = displayNameQ.toLowerCase(Locale.US);
            filtered = new LinkedList<>();
            for (Country country : allItems) {
                if (country.getDisplayName() != null && country.getDisplayName().toLowerCase(Locale.US).contains(nameQuery)) {
                    filtered.add(country);
                }
            }
        }
        filteredItems = filtered;
        notifyDataSetChanged();
    }

    public Country getSelectedItem() {
        return selectedItem;
    }

    public Country getItemAt(int position) {
        // Positions out of range return Country.EMPTY instead of throwing.
        if (position >= 0 && position < filteredItems.size()) {
            return filteredItems.get(position);
        }
        return Country.EMPTY;
    }

    protected String getItemName(Country country) {
        return country.getDisplayName();
    }

    public void setSelectedItem(Country item) {
        selectedItem = item;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Country country = filteredItems.get(position);
        if (view == null) {
            view = View.inflate(context, LayoutRes.bc_item_country, null);
        }
        TextView textView = view.findViewById(BeautyCircleResourceIds.country_name);
        textView.setText(getItemName(country));
        // Compared by reference, so the selected item must be the same instance as the list entry
        // to be highlighted.
        view.setActivated(selectedItem == country);
        return view;
    }
}
