/*
 * Provides a checkable tag chip whose text shows the tag name and whose text colour follows the
 * activated state: white when activated, the default tag colour otherwise.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.ColorRes;
import com.torletro.beautycircle.LayoutRes;

/**
 * A checkable view that represents a single tag.
 */
public class TagItemView extends CheckableLayout {

    public TagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates with the parent for layout params but does not attach, so the caller must add the
     * view itself. The name is also stored as the view's tag, so callers can tell chips apart by
     * name.
     */
    public static TagItemView create(ViewGroup parent, String name, View.OnClickListener listener) {
        TagItemView view = (TagItemView)LayoutInflater.from(parent.getContext()).inflate(LayoutRes.bc_view_item_post_tag, parent, false);
        view.setOnClickListener(listener);
        view.setName(name);
        view.setTag(name);
        return view;
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // Relies on the inflated layout containing a TextView with the name id; setName depends on
        // the same view.
        TextView textView = findViewById(BeautyCircleResourceIds.name);
        textView.setTextColor(activated ? Color.WHITE : ContextCompat.getColor(getContext(), ColorRes.bc_tag_default_color));
    }

    public void setName(String name) {
        TextView textView = findViewById(BeautyCircleResourceIds.name);
        textView.setText(name);
    }

}
