/*
 * Validates arguments before they reach the native pipeline types. checkArray and checkModelCache
 * pass the container and each element through ObjectHelper's null check, and checkArray also
 * rejects a wrong length. The private checkNotNull only logs a NullPointerException and lets the
 * value through. wrap returns an ArgsCheckedRenderer whose configEyebrow null-checks each object
 * argument, forwards to the wrapped UIVenusPipelineSettings and logs any Throwable instead of
 * propagating it.
 */
package com.torletro.youcammakeup.core;

import com.torletro.youcammakeup.jniproxy.ColorValue;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.torletro.youcammakeup.jniproxy.UIModelRegion;
import com.torletro.youcammakeup.jniproxy.UIOriginalBrow;
import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.Log;

public final class ArgsChecker {

    /**
     * Logs a NullPointerException for a null argument but still returns it, so the caller carries
     * on with null instead of failing.
     */
    private static <T> T checkNotNull(final T obj) {

        if (obj == null) {
            Log.logException("ArgsChecker", new NullPointerException());
        }
        return obj;
    }

    /**
     * The renderer is not checked; a null renderer shows up only as a logged exception from
     * configEyebrow.
     */
    public static ArgsCheckedRenderer wrap(final UIVenusPipelineSettings renderer) {
        return new ArgsCheckedRenderer(renderer);
    }

    /**
     * Requires exactly expectLength elements, none null, and returns the same array. For example,
     * expectLength 2 with a 3-element array throws an IllegalArgumentException that names both
     * lengths.
     */
    public static <T> T[] checkArray(final T[] array, final String arrayName, final int expectLength) {
        ObjectHelper.checkNotNullWithMessage(array, arrayName + " == null");
        if (array.length != expectLength) {
            throw new IllegalArgumentException(arrayName + ".length (" + array.length + ") != " + expectLength);
        }
        int index = 0;
        for (T i : array) {
            ObjectHelper.checkNotNullWithMessage(i, "name[" + index + "] == null");
            ++index;
        }
        return array;
    }

    /**
     * Vector whose add logs a null model path through checkNotNull before handing it to the base
     * add.
     */
    public static final class CheckedStringArg extends UIFaceModelCacheVector {
        @Override
        public void add(final String modelFilePath) {
            checkNotNull(modelFilePath);
            super.add(modelFilePath);
        }
    }

    public static final class ArgsCheckedRenderer {
        private final UIVenusPipelineSettings renderer;

        private ArgsCheckedRenderer(final UIVenusPipelineSettings renderer) {
            this.renderer = renderer;
        }

        /**
         * Checks the vector and then each element, with messages such as model_cache[2] == null,
         * and returns the same vector.
         */
        private static UIFaceModelCacheVector checkModelCache(final
                UIFaceModelCacheVector model_caches,
                                                              final String var_name) {
            ObjectHelper.checkNotNullWithMessage(model_caches, var_name + " == null");
            // The native size is cast to int so it can bound the index loop.
            final int size = (int) model_caches.size();
            for (int i = 0; i < size; ++i) {
                ObjectHelper.checkNotNullWithMessage(
                        model_caches.getElement(i), var_name + "[" + i + "] == null");
            }
            return model_caches;
        }

        /**
         * Each object argument is null-checked, while mode and the numeric and boolean arguments
         * pass through unchecked.
         */
        public void configEyebrow(final int width, final int height,
                           final ColorValue color_rgb,
                           final UIFaceModelCacheVector model_cache,
                           final UIModelRegion model_brow_rect,
                           final UIModelRegion model_basic_brow_rect,
                           final UIModelRegion model_basic_eye_rect,
                           final UIModelRegion model_upper,
                           final UIModelRegion model_lower,
                           final UIEyebrowMode mode,
                           final int brow_style_id,
                           final UIOriginalBrow leftOriginalBrow,
                           final UIOriginalBrow rightOriginalBrow,
                           final int x_left_out_1, final int y_left_out_1,
                           final int x_left_out_2, final int y_left_out_2,
                           final int x_right_out_1, final int y_right_out_1,
                           final int x_right_out_2, final int y_right_out_2,
                           final boolean b_eyebrow_can_be_add_shadow,
                           final boolean b_eyebrow_already_drawn_on_output_texture,
                           final boolean b__eyebrow_stamp_changed) {
            // The checks run while the argument list is evaluated, left to right, so a check that
            // throws stops the call before the renderer is reached.
            try {
                renderer.configEyebrow(width, height, ObjectHelper.checkNotNullWithMessage(color_rgb, "color == null"), checkModelCache(model_cache, "model_cache"),
                        ObjectHelper.checkNotNullWithMessage(model_brow_rect, "model_brow_rect == null"), ObjectHelper.checkNotNullWithMessage(model_basic_brow_rect, "model_basic_brow_rect == null"),
                        ObjectHelper.checkNotNullWithMessage(model_basic_eye_rect, "model_basic_eye_rect"), ObjectHelper.checkNotNullWithMessage(model_upper, "model_upper"),
                        ObjectHelper.checkNotNullWithMessage(model_lower, "model_lower"),
                        mode,
                        brow_style_id,
                        ObjectHelper.checkNotNullWithMessage(leftOriginalBrow, "leftOriginalBrow == null"), ObjectHelper.checkNotNullWithMessage(rightOriginalBrow, "rightOriginalBrow == null"),
                        x_left_out_1, y_left_out_1,
                        x_left_out_2, y_left_out_2,
                        x_right_out_1, y_right_out_1,
                        x_right_out_2, y_right_out_2,
                        b_eyebrow_can_be_add_shadow, b_eyebrow_already_drawn_on_output_texture, b__eyebrow_stamp_changed);
            } catch (final Throwable e) {
                // Failures from a check or from the native call are only logged; the method
                // returns normally, so the caller cannot tell that it failed.
                Log.logException("ArgsChecker", e);
            }
        }
    }
}
