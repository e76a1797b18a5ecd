package com.renvivel.ycf;

/**
 * Attribute sets of the Extras page views.
 */
public final class ExtrasStyleables {
    private ExtrasStyleables() {
    }

    /**
     * ExtrasItemView attributes, by index: 0 image, 1 title, 2 an integer, 3 text colour.
     */
    public static final int[] ExtrasItemViewArgs = R.styleable.ExtrasItemView;
}
