/*
 * A `GridView` whose measured height, under `wrap_content`, grows to fit every row. Any other
 * height setting is measured exactly as `GridView` normally does.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class BCGridView extends GridView {

    public BCGridView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public BCGridView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    // When wrapping content, measure with the largest possible height so all rows are laid out
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int adapteredHeightMeasureSpec = heightMeasureSpec;
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // `MeasureSpec` keeps its mode in the top two bits, so `Integer.MAX_VALUE >> 2` is the
            // largest size the remaining bits can hold. `AT_MOST` lets the grid take only the
            // height its rows need.
            adapteredHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, adapteredHeightMeasureSpec);
    }
}
