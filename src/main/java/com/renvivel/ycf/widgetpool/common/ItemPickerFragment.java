package com.renvivel.ycf.widgetpool.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvivel.ycf.widgetpool.panel.generalbeautifierpanel.GeneralBeautifierPanel;

/**
 * A row of items of which one is selected, for the beautifier's sub panels (skin tone colours,
 * eyelid styles). A tap selects the item and hands its index to onItemPicked; the first item is
 * selected when the picker opens, and picking the selected item again changes nothing.
 */
public abstract class ItemPickerFragment extends Fragment {
    protected GeneralBeautifierPanel listener;
    private final int layoutId;
    private final int containerId;
    private final int itemLayoutId;
    private final int itemCount;
    private LinearLayout itemContainer;
    private int selectedIndex = 0;

    protected ItemPickerFragment(int layoutId, int containerId, int itemLayoutId, int itemCount) {
        this.layoutId = layoutId;
        this.containerId = containerId;
        this.itemLayoutId = itemLayoutId;
        this.itemCount = itemCount;
    }

    public void setListener(GeneralBeautifierPanel listener) {
        this.listener = listener;
    }

    /** Shows the item of the index in its freshly inflated view. */
    protected abstract void bindItem(View item, int index);

    /** The item of the index became the selected one. */
    protected abstract void onItemPicked(int index);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(layoutId, container, false);
        itemContainer = (LinearLayout) rootView.findViewById(containerId);
        for (int index = 0; index < itemCount; index++) {
            View item = inflater.inflate(itemLayoutId, itemContainer, false);
            bindItem(item, index);
            final int itemIndex = index;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(itemIndex);
                }
            });
            itemContainer.addView(item);
        }
        updateSelection();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        itemContainer = null;
    }

    private void select(int index) {
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        updateSelection();
        if (listener != null) {
            onItemPicked(index);
        }
    }

    private void updateSelection() {
        if (itemContainer == null) {
            return;
        }
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            itemContainer.getChildAt(i).setSelected(i == selectedIndex);
        }
    }
}
