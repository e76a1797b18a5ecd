/*
 * Builds suggestion-tag chips from either strings or string resource ids. Each row is bound with
 * its text and with its position as the view tag. A row is shown activated when its position
 * equals the selected position.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.LayoutRes;
import com.pf.common.AppContext;

import java.util.ArrayList;
import java.util.List;

public class SuggestionTagAdapter extends BaseTagAdapter<TagItem> {

    public SuggestionTagAdapter(Activity a, List<String> tagNames) {
        super(a, LayoutRes.bc_view_item_suggestion_tag, toTagItems(tagNames));
    }

    public SuggestionTagAdapter(Activity a, final @StringRes int[] tagNamesResId) {
        super(a, LayoutRes.bc_view_item_suggestion_tag, toTagItemsFromResIds(tagNamesResId));
    }

    private static List<TagItem> toTagItems(List<String> tagNames) {
        List<TagItem> tagItems = new ArrayList<>();
        for (String tag: tagNames){
            tagItems.add(new TagItem(tag));
        }
        return tagItems;
    }

    /**
     * Resource ids are resolved once through the application context at construction, so chip text
     * stays in the language active then.
     */
    private static List<TagItem> toTagItemsFromResIds(int[] tagNames) {
        List<TagItem> tagItems = new ArrayList();
        // Each int is boxed to Integer and unboxed again for getString.
        for (Integer tagResId: tagNames){
            tagItems.add(new TagItem(AppContext.get().getString(tagResId)));
        }
        return tagItems;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // While the selection is NO_POSITION, no row is activated.
        holder.itemView.setActivated(position == getSelectedPosition());

        View v = holder.itemView;
        TextView suggestionTag = v.findViewById(BeautyCircleResourceIds.name);
        suggestionTag.setText(getItem(position).text);
        v.setTag(position);
    }
}
