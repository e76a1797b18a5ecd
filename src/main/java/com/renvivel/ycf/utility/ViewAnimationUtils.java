/*
 * Static helpers for simple view effects. fadeIn and fadeOut play legacy alpha Animations, while
 * createPopAnimator builds a property-animator set that fades a view in while scaling it. Both
 * fade helpers set the final visibility first, clear any animation already attached and then start
 * the new one.
 */
package com.renvivel.ycf.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public enum ViewAnimationUtils {
    ;

    /**
     * The scale jumps to 1.3 at the start, reaches 1.5 halfway (ObjectAnimator spaces keyframes
     * evenly) and settles at 1 at the end.
     */
    private static final float[] SCALE_KEYFRAMES = {1.3f, 1.5f, 1f};
    private static final float[] ALPHA_VALUES = {0f, 1f};

    /**
     * Animator listener whose callbacks do nothing unless overridden.
     */
    public static class AnimationCallback extends AnimatorListenerAdapter {
    }

    public static void fadeIn(View view, long durationMilliseconds) {
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();
        view.startAnimation(createFadeInAnimation(durationMilliseconds));
    }

    public static void fadeOut(View view, long durationMilliseconds) {
        // The view is made invisible before the fade starts. Its parent still draws it while the
        // attached Animation runs, and it stays hidden once the animation ends.
        view.setVisibility(View.INVISIBLE);
        view.clearAnimation();
        view.startAnimation(createFadeOutAnimation(durationMilliseconds));
    }

    public static Animator createPopAnimator(View view, long durationMilliseconds) {
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", ALPHA_VALUES);

        // A duration set on the AnimatorSet is applied to every child animator, so alpha and both
        // scales run in lockstep.
        final AnimatorSet animatorSet = new AnimatorSet().setDuration(durationMilliseconds);
        final AnimatorSet.Builder builder = animatorSet.play(alphaAnimator);
        // The scale animators are added with with() on the alpha animator's builder, so all three
        // start together.
        addScaleAnimators(builder, view, SCALE_KEYFRAMES);
        return animatorSet;
    }

    public static Animation createFadeInAnimation(long durationMSec) {
        Animation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(durationMSec);
        return fadeInAnimation;

    }

    public static Animation createDefaultFadeOutAnimation() {
        return createFadeOutAnimation(200);
    }

    public static Animation createFadeOutAnimation(long durationMSec) {
        Animation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(durationMSec);
        return fadeOutAnimation;
    }

    /**
     * The same values drive scaleX and scaleY, so the scaling stays uniform. The caller's builder
     * decides what they play alongside.
     */
    public static void addScaleAnimators(AnimatorSet.Builder builder, View view, float... values) {
        final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", values);
        final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", values);
        builder.with(scaleXAnimator).with(scaleYAnimator);
    }

    /**
     * @see android.animation.Animator.AnimatorListener for details.
     */
    @Deprecated
    public static class EmptyAnimatorListener implements Animator.AnimatorListener {
        /**
         * All four callbacks are empty, so a subclass overrides only the ones it needs.
         */
        @Override
        @Deprecated
        public void onAnimationStart(Animator animation) {

        }

        @Override
        @Deprecated
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        @Deprecated
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        @Deprecated
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * @see android.view.animation.Animation.AnimationListener for details.
     */
    public static class EmptyAnimationListener implements Animation.AnimationListener {

        /**
         * Empty callbacks for view Animations, so a subclass overrides only the ones it needs.
         */
        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }
}
