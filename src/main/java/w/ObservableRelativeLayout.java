/*
 * A RelativeLayout that passes two events to optional callbacks: the choice whether to intercept a
 * child's touch events, and every change of its pressed state. Each setter replaces the previous
 * listener, and null removes it.
 */
package w;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ObservableRelativeLayout extends RelativeLayout {

    public interface PressStateListener {
        void onPressStateChanged(final ObservableRelativeLayout view, final boolean pressed);
    }

    public interface InterceptListener {
        boolean onIntercept(final MotionEvent motionEvent);
    }

    private PressStateListener pressStateListener = null;
    private InterceptListener interceptListener = null;

    public ObservableRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableRelativeLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        // With no listener it never intercepts, so children receive every event.
        if (interceptListener == null) {
            return false;
        } else {
            return interceptListener.onIntercept(motionEvent);
        }
    }

    public void setOnInterceptTouchEventListener(final InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public void setOnPressStateChangeListener(final PressStateListener pressStateListener) {
        this.pressStateListener = pressStateListener;
    }

    @Override
    public void setPressed(final boolean pressed) {
        // Calls super first so the view's pressed state is already updated when the listener runs.
        super.setPressed(pressed);
        if (pressStateListener != null) {
            pressStateListener.onPressStateChanged(this, pressed);
        }
    }
}
