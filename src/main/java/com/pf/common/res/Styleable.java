package com.pf.common.res;

import com.pf.common.R;

/** The styleable attributes of the w views, as in R.styleable. */
public final class Styleable {
    public static final int[] RoundedColorView = R.styleable.RoundedColorView;
    public static final int RoundedColorView_circular = R.styleable.RoundedColorView_circular;
    public static final int[] TintableImageView = R.styleable.TintableImageView;
    public static final int TintableImageView_pfw_tint = R.styleable.TintableImageView_pfw_tint;

    private Styleable() {
    }
}
