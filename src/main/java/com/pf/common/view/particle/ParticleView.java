/*
 * Hosts a ParticleSystem in a view. The system's frame callback invalidates the view, onDraw draws
 * every running renderer with a null paint, size changes are forwarded, and detaching cancels all
 * animations.
 */
package com.pf.common.view.particle;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ParticleView extends View {
    private final ParticleSystem system = new ParticleSystem();

    public ParticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }

    private void setUp() {
        system.setListener(ParticleSystem.OnFrameListener.ViewInvalidator.create(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        // The cancel is queued to the compute thread, so it can complete after this method
        // returns.
        system.cancelAll();
        super.onDetachedFromWindow();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        system.draw(canvas, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        system.setSize(w, h);
    }
}
