/*
 * Supplies ColorItem views for a color picker, taking each item's color from the colors list at
 * the same position. Position 0 always shows the no-color thumbnail instead of a color. Other
 * positions show their color, and for types other than FILL, a light border texture as well.
 */
package com.renvivel.ycf.widgetpool.textbubble.submenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvivel.ycf.R;

import java.util.List;

public class ColorSelectAdapter extends ArrayAdapter<ColorItem> {
    protected Context context;
    private List<String> colors;
    private ColorItem.ItemType itemType;

    public ColorSelectAdapter(Context context, List<ColorItem> itemList, List<String> colors, ColorItem.ItemType type) {
        super(context, 0, itemList);
        this.context = context;
        this.colors = colors;
        this.itemType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorItem item;
        // Recycled views are reused by casting, so this adapter only expects its own ColorItem
        // views back.
        if (convertView != null)
            item = (ColorItem) convertView;
        else
            item = new ColorItem(context, itemType);

        // When colors is null or shorter than the list, no color is set, and a recycled item keeps
        // whatever color it had before.
        if (colors != null && colors.size() > position)
            item.setColor(colors.get(position));

        if (itemType.equals(ColorItem.ItemType.FILL)) {
            if (position == 0) {
                item.setTextureBackgroundResource(R.drawable.thumbnail_nocolor);
                item.setTextureVisible(true);
                item.setColorVisible(false);
            } else {
                item.setTextureVisible(false);
                item.setColorVisible(true);
            }
        } else {
            if (position == 0) {
                item.setTextureBackgroundResource(R.drawable.thumbnail_nocolor);
                item.setTextureVisible(true);
                item.setColorVisible(false);
            } else {
                // Non-FILL items draw a light border texture together with the color; FILL items
                // show only the color.
                item.setTextureBackgroundResource(R.drawable.color_border_light);
                item.setTextureVisible(true);
                item.setColorVisible(true);
            }
        }
        return item;
    }
}
