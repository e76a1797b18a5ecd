/*
 * Extends the native UIVenus binding so that failed native calls become exceptions and live makeup
 * setup is reference-counted. The preprocess overrides call the base method and throw when it
 * returns false, so a normal return is always true; setInternalModelPaths likewise throws on any
 * nonzero code. initLiveVenus and releaseLiveVenus share initCount: the first init polls
 * initMakeupLive until it succeeds, and the release that drops the count from one calls
 * uninitMakeupLive. A fair lock is exposed for callers, though nothing here acquires it.
 */
package com.torletro.youcammakeup.core;

import com.torletro.youcammakeup.jniproxy.UIVenus;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.Log;

import java.util.concurrent.locks.ReentrantLock;

public class LiveVenus extends UIVenus {
    /**
     * Fair lock: waiting threads acquire it in arrival order.
     */
    private final ReentrantLock liveLock = new ReentrantLock(true);
    /**
     * Number of unmatched initLiveVenus calls; live makeup is set up at the first call and torn
     * down when the count returns to zero.
     */
    private int initCount = 0;

    @Override
    public final boolean preprocessEyeContactModel(
            final int[] intermediate_model,
            final byte[] static_model,
            final Object[] colorable_layers,
            final int[] colors,
            final int alphaMaskCount,
            final int intermediate_model_tex_width, final int intermediate_model_tex_height,
            final int tex_width_square, final int tex_height_square, final int is_background) {
        ObjectHelper.checkNotNullWithMessage(intermediate_model, "intermediate_model == null");
        ObjectHelper.checkNotNullWithMessage(static_model, "static_model == null");
        // colorable_layers must hold exactly alphaMaskCount non-null entries; for example,
        // alphaMaskCount 3 with a 2-element array throws.
        ArgsChecker.checkArray(colorable_layers, "colorable_layers", alphaMaskCount);
        ObjectHelper.checkNotNullWithMessage(colors, "colors == null");
        // A false native result becomes an IllegalArgumentException, so callers never see false
        // from this override.
        if (!super.preprocessEyeContactModel(intermediate_model, static_model, colorable_layers, colors, alphaMaskCount, intermediate_model_tex_width, intermediate_model_tex_height,
                tex_width_square, tex_height_square, is_background)) {
            throw new IllegalArgumentException("PreprocessEyeContactModel failed.");
        }
        return true;
    }

    @Override
    public final boolean preprocessEyelashModel(final byte[] staticModels,
                                                final Object[] colors,
                                                final int x_range,
                                                final int y_range,
                                                final int rotate_angle,
                                                final int dir_pack) {
        // No argument checks are made here; only the native result is checked.
        if (!super.preprocessEyelashModel(staticModels, colors, x_range, y_range, rotate_angle, dir_pack)) {
            throw new IllegalArgumentException("PreprocessEyelashModel failed.");
        }
        return true;
    }

    @Override
    public final boolean preprocessEyelinerModel(final byte[] staticModels,
                                                 final Object[] colors,
                                                 final int x_range,
                                                 final int y_range,
                                                 final int rotate_angle,
                                                 final int dir_pack) {

        if (!super.preprocessEyelinerModel(staticModels, colors, x_range, y_range, rotate_angle, dir_pack)) {
            throw new IllegalArgumentException("PreprocessEyelinerModel failed.");
        }
        return true;
    }

    @Override
    public final boolean preprocessEyeshadowModel(final int[] eyeshadow_intermediate_model,
                                                  final Object[] eyeshadow_shapes,
                                                  final int[] eyeshadow_color_indices,
                                                  final int[] eyeshadow_color_list,
                                                  final int intermediate_mask_tex_width, final int intermediate_mask_tex_height,
                                                  final int tex_width_square, final int tex_height_square,
                                                  final int shading_mask_dim, final int[] shading_color_indices,
                                                  final int static_mask_sub_textures,
                                                  final byte[] static_masks_byte_values,
                                                  final byte[] contour_masks_byte_values) {

        if (!super.preprocessEyeshadowModel(eyeshadow_intermediate_model, eyeshadow_shapes, eyeshadow_color_indices, eyeshadow_color_list, intermediate_mask_tex_width, intermediate_mask_tex_height, tex_width_square, tex_height_square, shading_mask_dim, shading_color_indices, static_mask_sub_textures, static_masks_byte_values, contour_masks_byte_values)) {
            throw new IllegalArgumentException("PreprocessEyeshadowModel failed.");
        }
        return true;
    }

    @Override
    public final int setInternalModelPaths(final String detectionModelAbsPath,
                                           final String warpingModelAbsPath,
                                           final String skinMapModelAbsPath,
                                           final String hairMaskModelAbsPath,
                                           final boolean isGPUPreMode) {

        final int result;
        // Zero means success; any other code throws with the code in hex and all four paths, so
        // 255 is reported as result=ff.
        if ((result = super.setInternalModelPaths(detectionModelAbsPath, warpingModelAbsPath, skinMapModelAbsPath, hairMaskModelAbsPath, isGPUPreMode)) != 0) {
            throw new RuntimeException("SetInternalModelPaths failed. "
                    + "result=" + Integer.toHexString(result)
                    + ", detect=" + detectionModelAbsPath
                    + ", align=" + warpingModelAbsPath
                    + ", skinMap=" + skinMapModelAbsPath
                    + ", hairMask=" + hairMaskModelAbsPath
            );
        }
        return result;
    }

    // Counts outside [0, 4) fall back to a single face
    @Override
    public boolean setMaxDetectedFaceNumber(int maxFaceCount) {
        // For example, 4 or -1 becomes 1, while 0 and 3 pass through unchanged.
        if (maxFaceCount < 0 || maxFaceCount >= 4) {
            maxFaceCount = 1;
        }
        return super.setMaxDetectedFaceNumber(maxFaceCount);
    }

    public ReentrantLock getLiveLock() {
        return liveLock;
    }

    public final void initLiveVenus() {
        // Only the first caller initializes; nested calls just increment the count.
        if (initCount == 0) {
            // Polls every 10 ms, calling initMakeupLive again on each poll, and has no timeout, so
            // the call blocks until initialization succeeds.
            for (boolean isReady = isVenusReady(); !isReady; isReady = isVenusReady()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.e("BaseVenus", "initLiveVenus", e);
                }
            }
        }
        ++initCount;
    }

    public final void releaseLiveVenus() {
        // Only the release that matches the first init tears down: going from 2 to 1 skips this,
        // going from 1 to 0 runs it, and the result is only logged.
        if (initCount == 1) {
            Log.i("BaseVenus", "releaseLiveVenus isSuccess=" + super.uninitMakeupLive());
        }
        if (initCount > 0) {
            --initCount;
        } else {
            Log.e("BaseVenus", "releaseLiveVenus", new IllegalStateException("Release live Venus w/o initialized."));
        }
    }

    /**
     * Blocks until isLiveModelLoaded reports true, polling every 10 ms with no timeout.
     */
    public final void waitLiveModelLoaded() {
        for (boolean isLoaded = isLiveModelLoaded(); !isLoaded; isLoaded = isLiveModelLoaded()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Log.e("BaseVenus", "waitLiveModelLoaded", e);
            }
        }
    }

    // Tries to initialize live makeup; true once it succeeded
    private boolean isVenusReady() {
        return super.initMakeupLive();
    }
}
