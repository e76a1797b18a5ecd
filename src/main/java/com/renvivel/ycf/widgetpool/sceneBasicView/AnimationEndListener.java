/*
 * Ends the highlight's blink by marking the view hidden and asking for a redraw, so onDraw stops
 * drawing.
 */
package com.renvivel.ycf.widgetpool.sceneBasicView;

import android.animation.Animator;

class AnimationEndListener extends TemplateTextHighlightView.NoOpAnimatorListener {
    final TemplateTextHighlightView highlightView;

    AnimationEndListener(TemplateTextHighlightView view) {
        // NoOpAnimatorListener is an inner class of the view, so its constructor needs the
        // enclosing instance, supplied by this qualified super call.
        view.super();
        this.highlightView = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        highlightView.hidden = true;
        highlightView.invalidate();
    }
}
