package com.renvivel.ycf.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * AnimatedHint only allows a single child view,
 * which must be a subclass of TextView.
 */
public class AnimatedHint extends RelativeLayout {

    private TextView textView;

    public AnimatedHint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedHint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hideByDefault(context);
    }

    private void hideByDefault(Context context) {
        // The hint starts invisible, so it is hidden until something sets it visible.
        setVisibility(INVISIBLE);
    }

    /**
     * Only the first non-null TextView child with non-null params is kept. Any other child, or a
     * second TextView, is dropped without notice.
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (child != null && params != null && null == textView &&
                TextView.class.isAssignableFrom(child.getClass())) {
            super.addView(child, params);
            textView = (TextView) child;
        }
    }

    /**
     * Shows the text: a quick fade in, a moment on screen, then a fade out. A new text restarts
     * the sequence.
     */
    public void show(String text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        animate().cancel();
        setAlpha(0F);
        setVisibility(VISIBLE);
        animate().alpha(1F).setStartDelay(0L).setDuration(200L).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().alpha(0F).setStartDelay(800L).setDuration(300L).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(INVISIBLE);
                        setAlpha(1F);
                    }
                });
            }
        });
    }

}
