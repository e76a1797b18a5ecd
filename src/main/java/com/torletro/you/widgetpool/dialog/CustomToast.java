/*
 * Shows a toast-like message in a transparent Dialog over an activity and hides it on its own
 * after a given number of milliseconds. makeToast builds the dialog and inflates the view, show()
 * displays the dialog and schedules hideTask, and hide() cancels that task and fades the view out
 * over 300 ms before dismissing it. Both show() and hide() post their work to the same Handler, so
 * they run in the order they were called. ToastPresenter keeps at most one toast on screen at a
 * time.
 */
package com.torletro.you.widgetpool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.torletro.you.ColorIds;
import com.torletro.you.LayoutRes;
import com.torletro.you.StyleIds;
import com.torletro.you.ViewIds;
import com.pf.common.utility.ResUtils;

public class CustomToast {

    /**
     * Holds the current toast and hides it before it shows a new one, so successive messages
     * replace each other rather than stacking.
     */
    public static class ToastPresenter {
        private CustomToast toast;
        private final int backgroundColor = ResUtils.getColorCompat(ColorIds.you_alert_dialog_background_color_pink);

        private void dismissCurrent() {
            if (toast != null) {
                toast.hide();
                toast = null;
            }
        }

        /**
         * The duration is in milliseconds; the toast always uses the pink alert background color.
         */
        public void showToast(Activity context, CharSequence toastText, int midianDurationMs,boolean isLeftAligned) {
            // dismiss previous toast first
            dismissCurrent();
            toast = CustomToast.makeToast(context, toastText, midianDurationMs, isLeftAligned, backgroundColor);
            toast.show();
        }
    }


    private Dialog dialog;
    private View view;
    /**
     * Bound to the looper of the thread that creates the toast, which is where show, hide and the
     * timer run.
     */
    private Handler handler = new Handler();
    /**
     * Set only between show() and the first hide(); hide() uses it to tell that a fade-out is
     * still due.
     */
    private Runnable hideTask;
    private int duration;

    private CustomToast() {
    }



    /**
     * The style follows the activity's FLAG_FULLSCREEN so the dialog does not change how the
     * status bar shows. No title and a transparent background leave only the inflated toast view
     * visible.
     */
    private static Dialog createDialog(Activity context) {
        boolean isFullScreen = isFullScreen(context.getWindow());
        Dialog dialog = new Dialog(context, isFullScreen ? StyleIds.FullScreenWindow : StyleIds.NonFullScreenWindow) {

            @Override
            public void dismiss() {
                super.dismiss();
            }
        };

		Window window = dialog.getWindow();
		if (window != null) {
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}
		return dialog;
    }

    private static boolean isFullScreen(Window window) {
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
    }

    /**
     * A tap anywhere on the toast view hides it early and consumes the touch.
     */
    private static CustomToast makeToast(Activity context, CharSequence text, int duration, final boolean isLeftAligned, int toastBackgroundColor) {

        final CustomToast toast = new CustomToast();
        toast.duration = duration;
        toast.dialog = CustomToast.createDialog(context);

        View v = LayoutInflater.from(context).inflate(LayoutRes.u_simple_custom_toast, null);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toast.hide();
                return true;
            }
        });
        // -1 keeps the background color from the layout.
        if (toastBackgroundColor != -1) {
            v.findViewById(ViewIds.dialog_background).setBackgroundColor(toastBackgroundColor);
        }

        TextView hintText = (TextView) v.findViewById(ViewIds.hintTextView);
        hintText.setText(text);
        // Text keeps the layout's gravity unless left alignment is requested.
        if (isLeftAligned) {
            hintText.setGravity(Gravity.LEFT);
        }
        toast.view = v;
        toast.dialog.setContentView(v);
        return toast;
    }

    public void hide() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the first hide() after show() does anything, because later calls find
                // hideTask null. If the dialog is no longer showing, the task is cleared and
                // nothing is dismissed.
                if (hideTask != null) {
                    handler.removeCallbacks(hideTask);
                    hideTask = null;
                    if (dialog.isShowing()) {
                        AlphaAnimation animation = new AlphaAnimation(1, 0);
                        animation.setDuration(300);
                        view.setAnimation(animation);
                        view.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            // The dialog is dismissed only after the 300 ms fade has finished.
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        });
                    }
                }
            }
        });
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.show();
                hideTask = new Runnable() {
                    @Override
                    public void run() {
                        hide();
                    }
                };
                // The countdown starts only once the dialog is actually showing.
                handler.postDelayed(hideTask, duration);
            }
        });
    }
}
