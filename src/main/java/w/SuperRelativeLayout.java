/*
 * A RoundedRelativeLayout that lets outside code take over touch interception and watch press
 * changes through two optional listeners.
 */
package w;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SuperRelativeLayout extends RoundedRelativeLayout
{
    private OnInterceptTouchEventListener interceptListener;
    private OnPressStateChangeListener pressStateListener;

    public SuperRelativeLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SuperRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // With no listener the default interception applies; once a listener is set, its answer
        // alone decides whether this layout takes the gesture from its children.
        if (interceptListener == null)
        {
            return super.onInterceptTouchEvent(ev);
        }
        return interceptListener.intercept(this, ev);
    }

    public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener interceptListener)
    {
        this.interceptListener = interceptListener;
    }

    public void setOnPressStateChangeListener(OnPressStateChangeListener pressStateListener)
    {
        this.pressStateListener = pressStateListener;
    }

    @Override
    public void setPressed(boolean pressed)
    {
        // The listener runs after the superclass has updated the pressed state, so it sees the new
        // value; it runs on every call, even when the value did not change.
        super.setPressed(pressed);
        if (pressStateListener != null)
        {
            pressStateListener.onPressStateChanged(this, pressed);
        }
    }

    public interface OnPressStateChangeListener
    {
        void onPressStateChanged(SuperRelativeLayout v, boolean pressed);
    }

    public interface OnInterceptTouchEventListener
    {
        boolean intercept(SuperRelativeLayout v, MotionEvent ev);
    }
}
