package com.renvivel.ycf.widgetpool.common.skintone;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.renvivel.ycf.R;
import com.renvivel.ycf.widgetpool.common.ItemPickerFragment;

/**
 * The colour picker of the skin toner panel: one swatch per entry of {@link SkinToneColors}. A tap
 * selects the swatch and hands its colour to the panel (GeneralBeautifierPanel.onSkinToneColorPicked),
 * which applies it; the first swatch (whitening) is selected when the picker opens.
 */
public class ColorSelectFragment extends ItemPickerFragment {
    public ColorSelectFragment() {
        super(R.layout.panel_skin_tone_color_select, R.id.skinToneColorContainer, R.layout.item_skin_tone_color, SkinToneColors.colors.length);
    }

    @Override
    protected void bindItem(View item, int index) {
        View swatch = item.findViewById(R.id.skinToneColorSwatch);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(SkinToneColors.toColor(index));
        swatch.setBackground(circle);
    }

    @Override
    protected void onItemPicked(int index) {
        listener.onSkinToneColorPicked(SkinToneColors.toColor(index));
    }
}
