/*
 * Builds a non-cancelable busy dialog that can wait before appearing, stay up for a minimum time
 * once visible, and dismiss itself after a set time. The first onStart schedules showTask, which
 * makes the switcher visible and records the time. dismiss compares that time with minShowTime and
 * may defer the real dismissal to dismissTask. A barrier overlay can pass touches on chosen views
 * through to the activity. Each instance can be started only once.
 */
package app.dialogs;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.R;
import com.renvivel.ycf.Globals;
import com.pf.common.utility.LifecycleGuards;

import java.util.ArrayList;
import java.util.List;

import w.BarrierView;

public final class BusyIndicatorDialog extends BaseDialog {
    private final BarrierView barrierView;
    private final ViewSwitcher switcher;
    private BackPressInterceptor backPressInterceptor;
    /**
     * -1 means the indicator has not become visible or a custom view replaced it; dismiss then
     * closes at once.
     */
    private long shownAt = -1L;
    private final long showDelay;
    private final long minShowTime;
    /** 0 keeps the indicator until it is dismissed. */
    private final long autoDismissTime;
    private boolean firstStart = true;
    private final List<View> overlayViews = new ArrayList<>();
    private OverlayListener overlayListener;

    private boolean isIndicatorShown() {
        // Child 0 is the spinner indicator and child 1 the custom view set by setCustomView.
        return switcher.getDisplayedChild() == 0;
    }

    private void scheduleShow() {
        // Any pending show is removed first, so at most one is queued. A delay of 0 shows at once.
        Globals.removeMainThreadCallbacks(showTask);
        if (showDelay > 0L) {
            Globals.postToMainThreadDelayed(showTask, showDelay);
        } else {
            showTask.run();
        }
    }

    private void markShown() {
        shownAt = SystemClock.uptimeMillis();
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing does nothing.
        if (!isShowing())
            return;

        Globals.removeMainThreadCallbacks(dismissTask);

        // keep the indicator on screen for at least minShowTime
        long delta = SystemClock.uptimeMillis() - shownAt;
        // Example: with minShowTime 500 and the indicator visible for 200 ms, the dismissal is
        // posted 300 ms later. If shownAt is -1 or minShowTime is 0, it dismisses now.
        if (minShowTime > 0L && shownAt >= 0L && delta < minShowTime)
            Globals.postToMainThreadDelayed(dismissTask, minShowTime - delta);
        else
            super.dismiss();
    }

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            switcher.setVisibility(View.VISIBLE);
            if (isIndicatorShown())
                markShown();
        }
    };

    private final Runnable autoDismissTask = new Runnable() {
        @Override
        public void run() {
            // Goes through dismiss, so the minimum show time still applies to the auto-dismissal.
            if (LifecycleGuards.activityCondition(getActivity()).check())
                dismiss();
        }
    };

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // Calls the base dismiss directly to skip the minimum-time check, and only while the
            // activity passes its lifecycle check.
            if (LifecycleGuards.activityCondition(getActivity()).check())
                BusyIndicatorDialog.super.dismiss();
        }
    };

    public void setBarrierViews(Iterable<View> views) {
        barrierView.setBarrierViews(views);
        // Each call replaces the listener, so it always reflects the current overlayListener. The
        // return value is true only for touches inside a barrier view.
        barrierView.setOnBarrierTouchListener(new BarrierView.TouchListener() {
            @Override
            public boolean onBarrierTouch(View v, MotionEvent e, boolean isInBarrier) {
                // also send to below activity
                if (isInBarrier)
                    getActivity().dispatchTouchEvent(e);
                else if (overlayListener != null)
                    overlayListener.onOverlayTouched(e);
                return isInBarrier;
            }
        });
    }

    /** The view stays touchable above the overlay: touches on it go on to the activity below. */
    public void addOverlayView(View view) {
        if (view != null) {
            overlayViews.add(view);
            setBarrierViews(overlayViews);
        }
    }

    public void addOverlayViews(Iterable<View> views) {
        if (views != null) {
            for (View view : views) {
                if (view != null)
                    overlayViews.add(view);
            }
            setBarrierViews(overlayViews);
        }
    }

    /** Colour of the overlay laid over the activity (0 leaves it clear). */
    public void setOverlayColor(int color) {
        barrierView.setBackgroundColor(color);
    }

    /** Told of touches on the overlay outside the overlay views. */
    public void setOverlayListener(OverlayListener listener) {
        overlayListener = listener;
        setBarrierViews(overlayViews);
    }

    public void setCustomLayoutRes(int layoutResId) {
        // Inflated against the custom frame to get layout parameters but not attached;
        // setCustomView attaches it.
        setCustomView(LayoutInflater.from(getContext()).inflate(layoutResId, (ViewGroup) findViewById(R.id.custom), false));
    }

    public void setCustomView(View view) {
        if (view != null) {
            // Showing a custom view clears shownAt, so a later dismiss does not wait for the
            // minimum time.
            switcher.setDisplayedChild(1);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.custom);
            frameLayout.removeAllViews();
            frameLayout.addView(view);
            shownAt = -1L;
        } else if (!isIndicatorShown()) {
            // Passing null returns to the indicator and restarts the minimum-time count if it is
            // already visible.
            switcher.setDisplayedChild(0);
            if (switcher.getVisibility() == View.VISIBLE)
                markShown();
        }
    }

    public void setMessage(int resId) {
        TextView textView = (TextView) findViewById(com.renvivel.ycf.R.id.dialog_message);
        // A resource id of 0 leaves the current text unchanged.
        if (resId != 0)
            textView.setText(resId);
    }

    public void setBackPressInterceptor(BackPressInterceptor callback) {
        backPressInterceptor = callback;
    }

    @Override
    public void onBackPressed() {
        // If the interceptor returns true, the back press is consumed; otherwise the default
        // handling runs.
        if (backPressInterceptor == null || !backPressInterceptor.intercept())
            super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (firstStart) {
            firstStart = false;
            scheduleShow();
            if (autoDismissTime > 0L)
                Globals.postToMainThreadDelayed(autoDismissTask, autoDismissTime);
        } else {
            // A dismissed instance cannot be shown again; build a new one from the Builder.
            throw new IllegalStateException("Can't show same instance again!!!");
        }
    }

    @Override
    protected void onStop() {
        // Only the pending show and auto-dismiss are removed; a deferred dismissTask stays queued.
        Globals.removeMainThreadCallbacks(showTask);
        Globals.removeMainThreadCallbacks(autoDismissTask);
        super.onStop();
    }

    private BusyIndicatorDialog(Builder builder) {
        super(builder.activity, com.renvivel.ycf.R.layout.busy_indicator_dialog);
        this.showDelay = builder.showDelay;
        this.minShowTime = builder.minShowTime;
        this.autoDismissTime = builder.autoDismissTime;
        // Uses a fast fade-out window animation; the dialog is non-cancelable, so touches outside
        // do not close it.
        getWindow().setWindowAnimations(com.renvivel.ycf.R.style.WindowFadeOutAnimationFast);
        setCancelable(false);
        setMessage(builder.messageResId);
        switcher = (ViewSwitcher) findViewById(com.renvivel.ycf.R.id.busy_indicator_switcher);
        barrierView = (BarrierView) findViewById(com.renvivel.ycf.R.id.barrier_view);
    }

    /**
     * Every time field defaults to 0, meaning no show delay, no minimum show time and no
     * auto-dismiss.
     */
    public static final class Builder {
        private final Activity activity;
        private long showDelay;
        private long minShowTime;
        private long autoDismissTime;
        private int messageResId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public BusyIndicatorDialog build() {
            return new BusyIndicatorDialog(this);
        }

        public Builder setMinShowTime(long time) {
            minShowTime = time;
            return this;
        }

        /** Dismisses the indicator by itself this long after it is shown; 0 (the default) never does. */
        public Builder setAutoDismissTime(long time) {
            autoDismissTime = time;
            return this;
        }

        public Builder setShowDelay(long time) {
            showDelay = time;
            return this;
        }

        /**
         * Builds a new dialog and shows it at once; the returned instance cannot be shown again.
         */
        public BusyIndicatorDialog show() {
            BusyIndicatorDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
