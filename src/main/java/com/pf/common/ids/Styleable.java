/*
 * Re-exposes the PfImageView attribute array of R.styleable and its index constants as static
 * finals whose values are copied when the class initializes; the private constructor keeps it from
 * being instantiated.
 */
package com.pf.common.ids;

import com.pf.common.R;

/** The styleable attributes of PfImageView, as in R.styleable. */
public final class Styleable {
    /**
     * Pass this array to obtainStyledAttributes; it is R's own array, not a copy, so changing an
     * element changes R's array too.
     */
    public static final int[] PfImageView = R.styleable.PfImageView;
    /**
     * Each index constant is a position in the PfImageView array, read from the resulting
     * TypedArray with the getter that fits the attribute's format; an index is valid only with
     * this array.
     */
    public static final int PfImageView_bc_adjudge_portrait_center_crop = R.styleable.PfImageView_bc_adjudge_portrait_center_crop;
    public static final int PfImageView_bc_adjudge_portrait_center_crop_scale = R.styleable.PfImageView_bc_adjudge_portrait_center_crop_scale;
    public static final int PfImageView_bc_auto_play = R.styleable.PfImageView_bc_auto_play;
    public static final int PfImageView_bc_cache_on_disk = R.styleable.PfImageView_bc_cache_on_disk;
    public static final int PfImageView_bc_circle_bitmap = R.styleable.PfImageView_bc_circle_bitmap;
    public static final int PfImageView_bc_crop_bottom = R.styleable.PfImageView_bc_crop_bottom;
    public static final int PfImageView_bc_crop_left = R.styleable.PfImageView_bc_crop_left;
    public static final int PfImageView_bc_crop_proportion_bottom = R.styleable.PfImageView_bc_crop_proportion_bottom;
    public static final int PfImageView_bc_crop_proportion_left = R.styleable.PfImageView_bc_crop_proportion_left;
    public static final int PfImageView_bc_crop_proportion_right = R.styleable.PfImageView_bc_crop_proportion_right;
    public static final int PfImageView_bc_crop_proportion_top = R.styleable.PfImageView_bc_crop_proportion_top;
    public static final int PfImageView_bc_crop_right = R.styleable.PfImageView_bc_crop_right;
    public static final int PfImageView_bc_crop_top = R.styleable.PfImageView_bc_crop_top;
    public static final int PfImageView_bc_default_image = R.styleable.PfImageView_bc_default_image;
    public static final int PfImageView_bc_fade_In_displayer = R.styleable.PfImageView_bc_fade_In_displayer;
    public static final int PfImageView_bc_fade_In_duration = R.styleable.PfImageView_bc_fade_In_duration;
    public static final int PfImageView_bc_not_ignore_same_uri = R.styleable.PfImageView_bc_not_ignore_same_uri;
    public static final int PfImageView_bc_resize_mode = R.styleable.PfImageView_bc_resize_mode;
    public static final int PfImageView_bc_squircle_bitmap = R.styleable.PfImageView_bc_squircle_bitmap;
    /**
     * The last of the constants; an attribute added to the styleable needs its own line here to be
     * reachable through this class.
     */
    public static final int PfImageView_bc_squircle_radius = R.styleable.PfImageView_bc_squircle_radius;

    private Styleable() {
    }
}
