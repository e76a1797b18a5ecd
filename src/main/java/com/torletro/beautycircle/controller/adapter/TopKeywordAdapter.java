/*
 * Rows come from ArrayAdapter, which inflates or reuses them and writes each item's toString into
 * the text view named at construction; getView then overwrites that text with the keyword's tag.
 */
package com.torletro.beautycircle.controller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torletro.beautycircle.model.Post;

/**
 * The trending tags of the search page: one row per top keyword, its tag in the row's text view.
 */
public class TopKeywordAdapter extends ArrayAdapter<Post.TopKeyword> {

    private final int textViewResourceId;

    public TopKeywordAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // The text view is looked up on each row, so a row without it keeps the base adapter's
        // text, and a null item sets null text, which shows as empty.
        TextView text = (TextView) row.findViewById(textViewResourceId);
        Post.TopKeyword item = getItem(position);
        if (text != null) {
            text.setText(item != null ? item.tag : null);
        }
        return row;
    }
}
