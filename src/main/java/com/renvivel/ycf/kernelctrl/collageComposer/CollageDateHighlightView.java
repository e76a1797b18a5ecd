/*
 * A view that draws a nine-patch highlight around each registered rectangle, and only while its
 * alpha animation is running. Callers add rectangles, then call startAnimation, which fades the
 * view in over 500 ms, holds it for 750 ms and fades it out over 250 ms, 1500 ms in all. The
 * animatorSet field gates onDraw, so the rectangles are not painted outside an animation.
 */
package com.renvivel.ycf.kernelctrl.collageComposer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.utility.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class CollageDateHighlightView extends View {

    private final List<Rect> highlightRects = new ArrayList<>();

    private AnimatorSet animatorSet;

    private NinePatchDrawable highlightDrawable;

    private void initDrawable() {
        // In the layout editor no drawable is loaded, so onDraw draws nothing there.
        if (isInEditMode()) return;
        highlightDrawable = (NinePatchDrawable) Globals.getDrawableCompat(R.drawable.scene_text_highlight);
    }

    public CollageDateHighlightView(Context context) {
        super(context);
        initDrawable();
    }

    public CollageDateHighlightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawable();
    }

    public void addHighlightRect(Rect rect) {
        // The Rect is stored as given, so later changes to it show on the next draw.
        highlightRects.add(rect);
    }

    public void clearHighlightRects() {
        highlightRects.clear();
    }

    public void startAnimation() {
        // Drawing happens on a later frame, by which time animatorSet below is non-null, so the
        // rectangles appear.
        invalidate();
        final List<Animator> animatorList = new ArrayList<>();

        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
        fadeIn.setDuration(500);
        fadeIn.setInterpolator(new LinearInterpolator());
        animatorList.add(fadeIn);

        // Holds the highlight fully visible between fade-in and fade-out
        final ValueAnimator keep = ValueAnimator.ofInt(0);
        keep.setDuration(750);
        keep.setInterpolator(new LinearInterpolator());
        animatorList.add(keep);

        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        fadeOut.setDuration(250);
        fadeOut.setInterpolator(new LinearInterpolator());
        animatorList.add(fadeOut);

        // Cancelling before the new set is assigned matters, because the old set's end listener
        // nulls the field and would otherwise wipe the new reference.
        cancelAnimation();
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorList);
        animatorSet.addListener(new ViewAnimationUtils.EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With the field null, onDraw skips, and invalidate repaints the view blank.
                animatorSet = null;
                invalidate();
            }
        });
        animatorSet.start();
    }

    public void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animatorSet == null || highlightDrawable == null) {
            return;
        }
        // Each rectangle grows 3 px on every side, e.g. (10,20,50,40) becomes bounds (7,17,53,43).
        final int OFFSET = 3;
        for (Rect r : highlightRects) {
            int x1 = r.left - OFFSET;
            int y1 = r.top - OFFSET;
            int x2 = r.right + OFFSET;
            int y2 = r.bottom + OFFSET;
            highlightDrawable.setBounds(x1, y1, x2, y2);
            highlightDrawable.draw(canvas);
        }
    }
}
