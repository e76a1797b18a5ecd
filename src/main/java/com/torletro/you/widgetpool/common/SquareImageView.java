package com.torletro.you.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A view that has the same width and height values, which is always
 * based on the width value.
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context, AttributeSet attrs,
                           int defStyle) {

        super(context, attrs, defStyle);
    }

    public SquareImageView(Context contex, AttributeSet attrs) {

        super(contex, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        setMeasuredDimension(width, width);

    }


}
