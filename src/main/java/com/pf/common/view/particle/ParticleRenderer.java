/*
 * Draws particles onto a canvas, advancing on animator updates and told of size changes and
 * animation end.
 */
package com.pf.common.view.particle;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

public interface ParticleRenderer extends ValueAnimator.AnimatorUpdateListener {
    /** The paint may be null. */
    void draw(Canvas canvas, Paint paint);

    void resize(int width, int height);

    void onEnd();
}
