/*
 * Builds, animates and shows full-screen translucent intro dialogs keyed by IntroDialogType.
 * showIfNeeded checks that the type has a layout and, where the type has a key in introShownKeys,
 * a once-only preference flag, then calls showIntroDialog. On the UI thread, showIntroDialog
 * inflates the layout and wires a background tap to dismiss when cancelable, then hands the dialog
 * to setupIntroDialog before showing it. setupIntroDialog wires the option buttons for the
 * blinking option variant and starts playDialogAnimations, a sequential timeline that can end by
 * dismissing the dialog itself.
 */
package com.renvivel.ycf.utility;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntroDialogUtils {
    /**
     * Maps editor panels to intro types; filled once in the static initializer.
     */
    private static final Map<StatusManager.Panel, IntroDialogUtils.IntroDialogType> panelDialogTypes = new HashMap<>();
    /**
     * Preference key per type for the once-only check in showIfNeeded. A type with no entry is
     * never gated and is shown on every call that gets past the layout check.
     */
    private static final Map<IntroDialogUtils.IntroDialogType, String> introShownKeys;

    /**
     * Wires type-specific views and starts the animation; types other than the two eye-blinking
     * ones are left untouched. The dialog must already have its content view, since every lookup
     * goes through dialog.findViewById. Within this class, onShown is run only from the Turn On
     * button of the option variant.
     */
    public static void setupIntroDialog(final IntroDialogUtils.IntroDialogType dialogType, final Dialog dialog, final Runnable onShown) {
        if (dialogType == IntroDialogUtils.IntroDialogType.CAMERA_EYE_BLINKING_HINT || dialogType == IntroDialogUtils.IntroDialogType.CAMERA_EYE_BLINKING_OPTION_HINT) {
            if (dialogType == IntroDialogUtils.IntroDialogType.CAMERA_EYE_BLINKING_OPTION_HINT) {
                // showIntroDialog sets its own background listener before calling this method, so
                // this one replaces it: the option variant dismisses on a background tap whether
                // or not cancelable was passed.
                dialog.findViewById(R.id.DialogDismissBackground).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // No Thanks and Turn On both dismiss and then call dispatchDialog with false and
                // the type; only Turn On then runs onShown, and only when it is non-null.
                dialog.findViewById(R.id.NoThanksEyeBlinkBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        StatusManager.getInstance().dispatchDialog(false, dialogType);
                    }
                });
                dialog.findViewById(R.id.TurnOnEyeBlinkBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        StatusManager.getInstance().dispatchDialog(false, dialogType);
                        if (onShown != null) {
                            onShown.run();
                        }
                    }
                });
                // The options row and the blink-assist text appear only in the
                // option variant.
                dialog.findViewById(R.id.EyeBlinkOptions).setVisibility(View.VISIBLE);
                ((TextView)dialog.findViewById(R.id.eyeBlinkDescription)).setText(R.string.opening_tutorial_blink_assist_description);
            }

            // Both variants animate, but only the plain hint ends by dismissing itself.
            playDialogAnimations(dialogType, dialog);
        }

    }

    /**
     * Chains the steps below with playSequentially, so each starts when the previous one ends. For
     * CAMERA_EYE_BLINKING_HINT the timeline is a 400 ms fade-in, a 500 ms delay plus a 100 ms bar
     * close, a 100 ms bar open, two 1000 ms fades, then a 1000 ms hold and a 400 ms fade-out: 4500
     * ms in all before it dismisses. The option variant stops after the second fade, at 3100 ms,
     * and stays open. A null dialog does nothing.
     */
    private static void playDialogAnimations(final IntroDialogUtils.IntroDialogType dialogType, final Dialog dialog) {
        if (dialog != null) {
            View background = dialog.findViewById(R.id.DialogDismissBackground);
            final View blackWindowsUp = dialog.findViewById(R.id.blackWindowsUp);
            final View blackWindowsDown = dialog.findViewById(R.id.blackWindowsDown);
            final View eyeBlinkBeforeRect = dialog.findViewById(R.id.eyeBlinkBeforeRect);
            final View eyeBlinkAfter = dialog.findViewById(R.id.eyeBlinkAfter);
            View eyeBlinkAfterRect = dialog.findViewById(R.id.eyeBlinkAfterRect);
            // Bar travel distance in pixels, read from a dimension resource. The top bar starts at
            // -offset and the bottom bar at +offset, so they slide in from opposite edges to their
            // layout positions.
            float offset = Globals.getDimensionPixelSize(R.dimen.t79dp);
            List<Animator> animators = new ArrayList<>();
            // fadeIn and fadeOut share the background view; fadeOut joins the sequence only for
            // the plain hint.
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(background, View.ALPHA, new float[]{0.0F, 1.0F});
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(background, View.ALPHA, new float[]{1.0F, 0.0F});
            ObjectAnimator downSlideIn = ObjectAnimator.ofPropertyValuesHolder(blackWindowsDown, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, new float[]{offset, 0.0F})});
            ObjectAnimator upSlideIn = ObjectAnimator.ofPropertyValuesHolder(blackWindowsUp, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, new float[]{-offset, 0.0F})});
            fadeIn.setDuration(400L);
            fadeIn.setInterpolator(new AccelerateInterpolator());
            animators.add(fadeIn);
            // setDuration on a set applies 100 ms to each child, replacing the children's own
            // durations.
            final AnimatorSet blackWindowsUpDown = (new AnimatorSet()).setDuration(100L);
            blackWindowsUpDown.setInterpolator(new AccelerateInterpolator());
            blackWindowsUpDown.playTogether(new Animator[]{downSlideIn, upSlideIn});
            blackWindowsUpDown.setStartDelay(500L);
            // When the bars finish closing, eyeBlinkAfter is set fully transparent ahead of its
            // fade-in in afterSet.
            blackWindowsUpDown.addListener(new ViewAnimationUtils.AnimationCallback() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    eyeBlinkAfter.setAlpha(0.0F);
                }

                // The post delay is read back from getStartDelay, so changing setStartDelay keeps
                // the moment the bars appear in step with the moment they begin to slide.
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Show the black windows only once the start delay has passed.
                    blackWindowsUp.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            blackWindowsUp.setVisibility(View.VISIBLE);
                            blackWindowsDown.setVisibility(View.VISIBLE);
                        }
                    }, blackWindowsUpDown.getStartDelay());
                }
            });
            animators.add(blackWindowsUpDown);
            // Single-value animators start from the current translation, which the close step left
            // at 0, and slide the bars back out to their offset positions.
            ObjectAnimator downSlideOut = ObjectAnimator.ofFloat(blackWindowsDown, View.TRANSLATION_Y, new float[]{offset});
            ObjectAnimator upSlideOut = ObjectAnimator.ofFloat(blackWindowsUp, View.TRANSLATION_Y, new float[]{-offset});
            AnimatorSet blackWindowsOpen = (new AnimatorSet()).setDuration(100L);
            blackWindowsOpen.setInterpolator(new DecelerateInterpolator());
            blackWindowsOpen.playTogether(new Animator[]{downSlideOut, upSlideOut});
            animators.add(blackWindowsOpen);
            // beforeRectSet fades eyeBlinkBeforeRect in over 1000 ms; afterSet then fades
            // eyeBlinkAfter and eyeBlinkAfterRect in together over another 1000 ms.
            ObjectAnimator beforeRectFadeIn = ObjectAnimator.ofPropertyValuesHolder(eyeBlinkBeforeRect, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.ALPHA, new float[]{0.0F, 1.0F})});
            AnimatorSet beforeRectSet = (new AnimatorSet()).setDuration(1000L);
            beforeRectSet.setInterpolator(new DecelerateInterpolator());
            beforeRectSet.play(beforeRectFadeIn);
            animators.add(beforeRectSet);
            ObjectAnimator afterFadeIn = ObjectAnimator.ofPropertyValuesHolder(eyeBlinkAfter, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.ALPHA, new float[]{0.0F, 1.0F})});
            ObjectAnimator afterRectFadeIn = ObjectAnimator.ofPropertyValuesHolder(eyeBlinkAfterRect, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.ALPHA, new float[]{0.0F, 1.0F})});
            AnimatorSet afterSet = (new AnimatorSet()).setDuration(1000L);
            afterSet.setInterpolator(new DecelerateInterpolator());
            afterSet.playTogether(new Animator[]{afterFadeIn, afterRectFadeIn});
            animators.add(afterSet);
            // Only the plain hint fades out: a 1000 ms hold, then a 400 ms fade.
            if (dialogType == IntroDialogUtils.IntroDialogType.CAMERA_EYE_BLINKING_HINT) {
                fadeOut.setDuration(400L);
                fadeOut.setInterpolator(new AccelerateInterpolator());
                fadeOut.setStartDelay(1000L);
                animators.add(fadeOut);
            }

            // The outer set is given no duration of its own, since a set's duration would override
            // the timing of each child.
            AnimatorSet sequence = new AnimatorSet();
            sequence.playSequentially(animators);
            if (dialogType == IntroDialogUtils.IntroDialogType.CAMERA_EYE_BLINKING_HINT) {
                // Dismisses when the whole sequence ends, which also fires the dismiss listener
                // installed in showIntroDialog.
                sequence.addListener(new ViewAnimationUtils.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dialog.dismiss();
                    }
                });
            }

            sequence.start();
        }
    }

    /**
     * Returns 0 for every type except the two eye-blinking ones, which share one layout; both
     * callers read 0 as nothing to show.
     */
    private static int getLayoutResId(IntroDialogUtils.IntroDialogType dialogType) {
        int layoutResId;
        switch(dialogType) {
            case CAMERA_EYE_BLINKING_HINT:
            case CAMERA_EYE_BLINKING_OPTION_HINT:
                layoutResId = R.layout.camera_eye_blinking_hint;
                break;
            default:
                layoutResId = 0;
                break;
        }

        return layoutResId;
    }

    /**
     * Only logs when activity is null. The dialog is built inside runOnUiThread, which runs at
     * once when called on the UI thread and posts otherwise. The build is skipped if the activity
     * is finishing by then or the type has no layout. cancelable governs the background tap
     * listener, outside touches and the back key alike.
     */
    public static void showIntroDialog(final IntroDialogUtils.IntroDialogType dialogType, final Activity activity, final Runnable onShown, final DialogInterface.OnDismissListener onDismissListener, final boolean cancelable) {
        if (activity == null) {
            Log.i("BC_LOG", "activity is null");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable because the activity may start finishing before
                // posted work runs.
                if (!activity.isFinishing()) {
                    int layoutResId = IntroDialogUtils.getLayoutResId(dialogType);
                    if (layoutResId != 0) {
                        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent);
                        // Feature 1 is Window.FEATURE_NO_TITLE; window features must be requested
                        // before setContentView.
                        dialog.requestWindowFeature(1);
                        dialog.setContentView(layoutResId);
                        View background = dialog.findViewById(R.id.DialogDismissBackground);
                        // A layout without this view, or a false cancelable, gets no
                        // tap-to-dismiss here, though setupIntroDialog may still add one.
                        if (background != null && cancelable) {
                            background.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        }

                        // Called after setContentView, since setupIntroDialog looks up its views
                        // in the inflated layout.
                        IntroDialogUtils.setupIntroDialog(dialogType, dialog, onShown);
                        // Transparent window background, the full-screen flag
                        // and MATCH_PARENT in both directions.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        dialog.setCanceledOnTouchOutside(cancelable);
                        dialog.setCancelable(cancelable);
                        // The caller's listener runs on every dismiss: background taps, button
                        // taps and the plain hint's self-dismiss at the end of its animation.
                        dialog.setOnDismissListener(onDismissListener);
                        dialog.show();
                    }
                }

            }
        });
    }

    /**
     * Shows the intro of this type once: only a type with a layout and whose shown-flag (if it has
     * one) is not yet set is shown, and its flag is then set. Returns whether the intro is shown.
     */
    public static boolean showIfNeeded(final IntroDialogUtils.IntroDialogType dialogType, final Activity activity, final Runnable onShown, final DialogInterface.OnDismissListener onDismissListener, final boolean cancelable) {
        // A null activity or a type without a layout returns false before any flag is read or
        // written.
        if (activity == null || getLayoutResId(dialogType) == 0) {
            return false;
        }
        // Without a key the flag check is skipped. CAMERA_EYE_BLINKING_OPTION_HINT has a layout
        // but no key, so it is shown on every call. CAMERA_EYE_BLINKING_HINT is shown once, after
        // which the stored true makes this return false.
        final String shownKey = introShownKeys.get(dialogType);
        if (shownKey != null) {
            if (com.renvivel.ycf.kernelctrl.PreferenceHelper.getBoolean(shownKey, false)) {
                return false;
            }
            // The flag is stored before the dialog is requested, so a second call returns false
            // even if the first dialog has not appeared yet.
            com.renvivel.ycf.kernelctrl.PreferenceHelper.putBoolean(shownKey, true);
        }
        showIntroDialog(dialogType, activity, onShown, onDismissListener, cancelable);
        return true;
    }

    static {
        panelDialogTypes.put(StatusManager.Panel.PANEL_OIL_REMOVAL, IntroDialogUtils.IntroDialogType.ANTI_SHINE);
        panelDialogTypes.put(StatusManager.Panel.PANEL_COMPLEXION, IntroDialogUtils.IntroDialogType.BLUSH);
        panelDialogTypes.put(StatusManager.Panel.PANEL_EYE_BAG, IntroDialogUtils.IntroDialogType.EYE_BAGS);
        panelDialogTypes.put(StatusManager.Panel.PANEL_ENLARGE_EYE, IntroDialogUtils.IntroDialogType.EYE_ENLARGER);
        panelDialogTypes.put(StatusManager.Panel.PANEL_FACE_RESHAPE, IntroDialogUtils.IntroDialogType.FACE_LIFT);
        panelDialogTypes.put(StatusManager.Panel.PANEL_FACE_RESHAPE_MANUAL, IntroDialogUtils.IntroDialogType.FACE_RESHAPE_MANUAL);
        panelDialogTypes.put(StatusManager.Panel.PANEL_RED_EYE, IntroDialogUtils.IntroDialogType.RED_EYE);
        panelDialogTypes.put(StatusManager.Panel.PANEL_SKIN_SMOOTHER, IntroDialogUtils.IntroDialogType.SKIN_SMOOTHEN);
        panelDialogTypes.put(StatusManager.Panel.PANEL_SKIN_TONER, IntroDialogUtils.IntroDialogType.SKIN_TONER);
        panelDialogTypes.put(StatusManager.Panel.PANEL_EFFECT, IntroDialogUtils.IntroDialogType.PRESET_EFFECT);
        panelDialogTypes.put(StatusManager.Panel.PANEL_EFFECT_EDIT, IntroDialogUtils.IntroDialogType.PRESET_EDIT_MASK);
        panelDialogTypes.put(StatusManager.Panel.PANEL_EFFECT, IntroDialogUtils.IntroDialogType.PRESET_EFFECT_EDIT_INTRO_FORE);
        panelDialogTypes.put(StatusManager.Panel.PANEL_EFFECT, IntroDialogUtils.IntroDialogType.PRESET_EFFECT_EDIT_INTRO_BACK);
        panelDialogTypes.put(StatusManager.Panel.PANEL_EFFECT_EDIT, IntroDialogUtils.IntroDialogType.PRESET_EDIT_MASK_ZOOM_INTRO);
        panelDialogTypes.put(StatusManager.Panel.PANEL_CONTOUR_FACE, IntroDialogUtils.IntroDialogType.CONTOUR_FACE);
        panelDialogTypes.put(StatusManager.Panel.PANEL_CONTOUR_NOSE, IntroDialogUtils.IntroDialogType.CONTOUR_NOSE);
        panelDialogTypes.put(StatusManager.Panel.PANEL_SMILE, IntroDialogUtils.IntroDialogType.SMILE);
        panelDialogTypes.put(StatusManager.Panel.PANEL_SPARKLE_EYE, IntroDialogUtils.IntroDialogType.EYE_SPARKLE);
        panelDialogTypes.put(StatusManager.Panel.PANEL_SPRING, IntroDialogUtils.IntroDialogType.SPRING);
        panelDialogTypes.put(StatusManager.Panel.PANEL_WB, IntroDialogUtils.IntroDialogType.ADJUST_WB);
        panelDialogTypes.put(StatusManager.Panel.PANEL_TONE, IntroDialogUtils.IntroDialogType.ADJUST_TONE);
        panelDialogTypes.put(StatusManager.Panel.PANEL_ST, IntroDialogUtils.IntroDialogType.ADJUST_SATURATION);
        panelDialogTypes.put(StatusManager.Panel.PANEL_HDR, IntroDialogUtils.IntroDialogType.ADJUST_HDR);
        panelDialogTypes.put(StatusManager.Panel.PANEL_VIGNETTE, IntroDialogUtils.IntroDialogType.ADJUST_VIGNETTE);
        panelDialogTypes.put(StatusManager.Panel.PANEL_BRUSH, IntroDialogUtils.IntroDialogType.BRUSH);
        panelDialogTypes.put(StatusManager.Panel.PANEL_MAGIC_BRUSH, IntroDialogUtils.IntroDialogType.MAGIC_BRUSH);
        panelDialogTypes.put(StatusManager.Panel.PANEL_EYELID, IntroDialogUtils.IntroDialogType.EYELID);
        panelDialogTypes.put(StatusManager.Panel.PANEL_SLIM, IntroDialogUtils.IntroDialogType.SLIM);
        panelDialogTypes.put(StatusManager.Panel.PANEL_CUTOUT_MASK, IntroDialogUtils.IntroDialogType.CUTOUT_MASK);
        // Assigned here rather than at its declaration; as a final static field it must be set
        // exactly once in this block.
        introShownKeys = new HashMap<>();
        introShownKeys.put(IntroDialogUtils.IntroDialogType.PRESET_EFFECT, "HAS_SHOWN_INTRO_PRESET_EFFECT");
        introShownKeys.put(IntroDialogUtils.IntroDialogType.PRESET_EDIT_MASK, "HAS_SHOWN_INTRO_PRESET_EFFECT_EDIT");
        // The FORE and BACK editor intros share one key, so whichever is shown first marks the
        // other as shown too.
        introShownKeys.put(IntroDialogUtils.IntroDialogType.PRESET_EFFECT_EDIT_INTRO_FORE, "HAS_SHOWN_INTRO_EFFECT_EDITOR");
        introShownKeys.put(IntroDialogUtils.IntroDialogType.PRESET_EFFECT_EDIT_INTRO_BACK, "HAS_SHOWN_INTRO_EFFECT_EDITOR");
        introShownKeys.put(IntroDialogUtils.IntroDialogType.PRESET_EDIT_MASK_ZOOM_INTRO, "HAS_SHOWN_INTRO_EFFECT_ZOOM_EDITOR");
        introShownKeys.put(IntroDialogUtils.IntroDialogType.BLUR_BRUSH, "HAS_SHOWN_INTRO_BLUR_BRUSH");
        introShownKeys.put(IntroDialogUtils.IntroDialogType.CAMERA_DETECT_HINT, "HAS_SHOWN_DETECT_HINT");
        introShownKeys.put(IntroDialogUtils.IntroDialogType.CAMERA_WAVE_DETECT_HINT, "HAS_SHOWN_WAVE_DETECT_HINT");
        introShownKeys.put(IntroDialogUtils.IntroDialogType.CAMERA_EYE_BLINKING_HINT, "HAS_SHOWN_CAMERA_EYE_BLINKING_HINT");
        introShownKeys.put(IntroDialogUtils.IntroDialogType.VIDEO_GESTURE_HINT, "HAS_SHOWN_VIDEO_GESTURE_HINT");
        introShownKeys.put(IntroDialogUtils.IntroDialogType.ADJUST_WB, "HAS_SHOWN_INTRO_ADJUST_WB");
        introShownKeys.put(IntroDialogUtils.IntroDialogType.ADJUST_TONE, "HAS_SHOWN_INTRO_ADJUST_TONE");
        introShownKeys.put(IntroDialogUtils.IntroDialogType.ADJUST_SATURATION, "HAS_SHOWN_INTRO_ADJUST_SATURATION");
        introShownKeys.put(IntroDialogUtils.IntroDialogType.ADJUST_HDR, "HAS_SHOWN_INTRO_ADJUST_HDR");
        introShownKeys.put(IntroDialogUtils.IntroDialogType.ADJUST_VIGNETTE, "HAS_SHOWN_INTRO_ADJUST_VIGNETTE");
    }

    /**
     * Only CAMERA_EYE_BLINKING_HINT and CAMERA_EYE_BLINKING_OPTION_HINT have a layout in
     * getLayoutResId, so showIfNeeded and showIntroDialog show nothing for any other constant.
     */
    public static enum IntroDialogType {
        ANTI_SHINE,
        BLUSH,
        EYE_BAGS,
        EYE_ENLARGER,
        FACE_LIFT,
        FACE_RESHAPE_MANUAL,
        MAGIC_REMOVAL,
        PIMPLES,
        RED_EYE,
        SKIN_SMOOTHEN,
        SKIN_TONER,
        PRESET_EFFECT,
        PRESET_EDIT_MASK,
        PRESET_EFFECT_EDIT_INTRO_FORE,
        PRESET_EFFECT_EDIT_INTRO_BACK,
        PRESET_EDIT_MASK_ZOOM_INTRO,
        CONTOUR_FACE,
        CONTOUR_NOSE,
        SMILE,
        EYE_SPARKLE,
        SPRING,
        BRUSH,
        MAGIC_BRUSH,
        EYELID,
        SLIM,
        CUTOUT_MASK,
        BLUR_BRUSH,
        CAMERA_DETECT_HINT,
        CAMERA_WAVE_DETECT_HINT,
        CAMERA_EYE_BLINKING_HINT,
        CAMERA_EYE_BLINKING_OPTION_HINT,
        VIDEO_GESTURE_HINT,
        CAMERA_GESTURE_HINT,
        CAMERA_VIDEO_GESTURE_HINT,
        ADJUST_WB,
        ADJUST_TONE,
        ADJUST_SATURATION,
        ADJUST_HDR,
        ADJUST_VIGNETTE;
    }
}
