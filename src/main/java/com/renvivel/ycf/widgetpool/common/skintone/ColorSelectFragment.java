package com.renvivel.ycf.widgetpool.common.skintone;

import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvivel.ycf.R;
import com.renvivel.ycf.widgetpool.panel.generalbeautifierpanel.GeneralBeautifierPanel;

/**
 * The colour picker of the skin toner panel: one swatch per entry of {@link SkinToneColors}. A tap
 * selects the swatch and hands its colour to the panel (GeneralBeautifierPanel.onSkinToneColorPicked),
 * which applies it; the first swatch (whitening) is selected when the picker opens.
 */
public class ColorSelectFragment extends Fragment {
    private GeneralBeautifierPanel listener;
    private LinearLayout itemContainer;
    private int selectedIndex = 0;

    public void setListener(GeneralBeautifierPanel listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.panel_skin_tone_color_select, container, false);
        itemContainer = (LinearLayout) rootView.findViewById(R.id.skinToneColorContainer);
        for (int index = 0; index < SkinToneColors.colors.length; index++) {
            View item = inflater.inflate(R.layout.item_skin_tone_color, itemContainer, false);
            View swatch = item.findViewById(R.id.skinToneColorSwatch);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(SkinToneColors.toColor(index));
            swatch.setBackground(circle);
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

    /** Picking the selected colour again changes nothing. */
    private void select(int index) {
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        updateSelection();
        if (listener != null) {
            listener.onSkinToneColorPicked(SkinToneColors.toColor(index));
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
