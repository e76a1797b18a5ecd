/*
 * Re-exposes three attribute arrays of R.styleable and their index constants as static finals,
 * read once when the class initializes.
 */
package com.pf.common.dimen;

import com.pf.common.R;

/** The styleable attributes of the w views, as in R.styleable. */
public final class StatusBarColorCompat {
    /**
     * The arrays are the same objects as in R, not copies, so writing to an element changes R's
     * array too.
     */
    public static final int[] RoundedColorView = R.styleable.RoundedColorView;
    public static final int RoundedColorView_circular = R.styleable.RoundedColorView_circular;
    public static final int[] MultiLangTextView = R.styleable.MultiLangTextView;
    public static final int MultiLangTextView_muiScaleRatio = R.styleable.MultiLangTextView_muiScaleRatio;
    public static final int[] OutlineTextView = R.styleable.OutlineTextView;
    public static final int OutlineTextView_outlineColor = R.styleable.OutlineTextView_outlineColor;
    public static final int OutlineTextView_outlineWidth = R.styleable.OutlineTextView_outlineWidth;
    public static final int OutlineTextView_strokeJoin = R.styleable.OutlineTextView_strokeJoin;
    public static final int OutlineTextView_strokeMiter = R.styleable.OutlineTextView_strokeMiter;

    private StatusBarColorCompat() {
    }
}
