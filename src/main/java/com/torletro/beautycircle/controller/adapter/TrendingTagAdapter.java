/*
 * Binds trending keywords into rows showing the tag text and the first post's original image, and
 * stores the tag string as the row's view tag. A keyword with no tag or no posts gets a cleared
 * row, so a recycled view keeps nothing from its previous keyword.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.view.widgetpool.common.CheckableLinearLayout;

public class TrendingTagAdapter extends ArrayAdapter<Post.TopKeyword> {

    protected Activity activity;
    /**
     * Starts null and is handed, as it is, to each row that is a CheckableLinearLayout.
     */
    private CheckableLinearLayout.OnCheckChangeListener listener;

    public TrendingTagAdapter(Activity activity, int resource, int textViewResourceId) {
        super(activity, resource, textViewResourceId);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The base class inflates or recycles the row before the fields below are set.
        View v = super.getView(position, convertView, parent);
        Post.TopKeyword tag = getItem(position);
        ImageView tagImage = (ImageView) v.findViewById(R.id.bc_trending_tag_image);
        TextView tagText = (TextView) v.findViewById(R.id.bc_trending_tag_text);
        if (tag != null && tag.tag != null && tag.posts != null && !tag.posts.isEmpty()) {
            v.setTag(tag.tag);
            tagImage.setImageURI(tag.posts.get(0).originalUrl);
            tagText.setText(tag.tag);
        } else {
            v.setTag(null);
            tagImage.setImageDrawable(null);
            tagText.setText("");
        }
        if (v instanceof CheckableLinearLayout) {
            CheckableLinearLayout checkableLinearLayout = (CheckableLinearLayout) v;
            checkableLinearLayout.setOnCheckListener(listener);
        }

        return v;
    }

}
