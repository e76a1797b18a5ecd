/*
 * Row view for the share list. It inflates view_item_share into this RelativeLayout, which
 * provides the icon and label views that ShareAdapter2.getView finds by id.
 */
package com.renvivel.ycf.pages.shareview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.renvivel.ycf.R;

public class ShareItemView extends RelativeLayout {

    protected final Context context;

    public ShareItemView(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    /**
     * Both constructors call this after storing the context, because inflation gets its
     * LayoutInflater from that field.
     */
    protected void inflateLayout() {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_item_share, this);
    }

    public ShareItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateLayout();
    }
}
