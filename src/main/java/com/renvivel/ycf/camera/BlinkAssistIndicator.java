/*
 * Creates the bar on the first show and adds it full width at the top of the activity's content
 * view. After that it only toggles the bar's visibility, so repeated shows reuse one view.
 */
package com.renvivel.ycf.camera;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivel.ycf.R;

/**
 * The bar shown while eye blink assist takes its burst of shots. A tap on it turns eye blink
 * assist off.
 */
public class BlinkAssistIndicator {
    public interface Callback {
        void onBlinkAssistChanged(boolean on);
    }

    private final Activity activity;
    private final Callback callback;
    private TextView view;

    public BlinkAssistIndicator(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show() {
        // Built only once; without this check every show would add another bar.
        if (view == null) {
            view = new TextView(activity);
            view.setText(R.string.eye_blinking_tip);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0x99000000);
            view.setGravity(Gravity.CENTER);
            // Eight density-independent pixels converted to screen pixels; at density 3 this is
            // 24.
            final int padding = Math.round(8 * activity.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bar hides before the callback runs, and the callback is told false,
                    // since a tap can only turn assist off.
                    hide();
                    if (callback != null) {
                        callback.onBlinkAssistChanged(false);
                    }
                }
            });
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before the first show, when no view exists yet.
     */
    public void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
