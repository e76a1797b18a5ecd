/*
 * Replaces animations with a no-animation resource or window style whenever the volatile
 * animationsDisabled flag is set; otherwise callers' animations pass through unchanged.
 */
package ui.utility;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.AnimRes;
import androidx.annotation.NonNull;

import com.pf.common.R;

public final class AnimationHelper  {

    private static volatile boolean animationsDisabled;

    @AnimRes
    public static int resolveAnimation(@AnimRes int id) {
        return animationsDisabled ? R.anim.no_animation : id;
    }

    public static void disableWindowAnimations(@NonNull Activity activity) {
        if (animationsDisabled) {
            activity.getWindow().getAttributes().windowAnimations = R.style.WindowNoAnimation;
        }
    }

    public static void disableWindowAnimations(@NonNull Dialog dialog) {
        // A dialog with no window is left alone, since it has no attributes to change.
        if (animationsDisabled && dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.WindowNoAnimation;
        }
    }
}
