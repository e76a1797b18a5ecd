/*
 * Turns a list of tag strings into chips shown with the smart-tag layout; each bound row shows its
 * text and carries its position as the view tag.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;

import java.util.ArrayList;
import java.util.List;

public class SmartTagAdapter extends BaseTagAdapter<TagItem> {

    public SmartTagAdapter(Activity a, List<String> tagNames) {
        super(a, LayoutRes.bc_view_item_smart_tag, toTagItems(tagNames));
    }

    private static List<TagItem> toTagItems(List<String> tagNames) {
        List<TagItem> tagItems = new ArrayList<>();
        // tagNames must not be null; duplicate strings become separate items.
        for (String tag: tagNames){
            tagItems.add(new TagItem(tag));
        }
        return tagItems;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View v = holder.itemView;
        TextView smartTag = v.findViewById(BeautyCircleResourceIds.bc_smart_tag);
        smartTag.setText(getItem(position).text);
        // The position is stored as the row's tag so code handling the view can map it back
        // through getItem.
        v.setTag(position);
    }
}
