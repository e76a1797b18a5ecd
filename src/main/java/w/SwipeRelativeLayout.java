/*
 * Watches every touch that passes through the layout for a long horizontal fling. When the swipe
 * listener accepts the fling's direction, children receive an ACTION_CANCEL in place of the event
 * that completed the fling. dispatchTouchEvent feeds each event to the GestureDetector before
 * dispatching. The detector's GestureListener sets the shared cancelEvent flag, which
 * dispatchTouchEvent then reads and clears within the same call.
 */
package w;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.funcam.FlingGestureListener;

/**
 * Customized {@link RelativeLayout} which can take over the swipe gesture
 * to prevent its child View consuming but not propagating the event.
 */
public class SwipeRelativeLayout extends RelativeLayout
{
    /**
     * 90 dp converted to pixels once at class load from the app-wide display metrics, e.g. 180 px
     * at density 2.
     */
    private static final float SWIPE_THRESHOLD;

    static
    {
        SWIPE_THRESHOLD = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            90,
            Globals.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * Default listener that refuses every direction, so nothing is cancelled until a real listener
     * is set.
     */
    public static final SwipeListener NO_OP_LISTENER = new SwipeListener()
    {
        @Override
        public boolean allowSwipe(FlingGestureListener.Direction direction)
        {
            return false;
        }

    };

    private final GestureDetector gestureDetector;
    private SwipeListener swipeListener = NO_OP_LISTENER;

    public SwipeRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public SwipeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public static boolean isHorizontalFling(MotionEvent e1, MotionEvent e2, FlingGestureListener.Direction direction)
    {
        float swipeDiff = 0;
        // If either event is null the distance stays 0, which never reaches the positive
        // threshold.
        if (e1 != null && e2 != null)
        {
            swipeDiff = Math.abs(e1.getX() - e2.getX());
        }
        return
            swipeDiff >= SWIPE_THRESHOLD && (
                direction == FlingGestureListener.Direction.LEFT ||
                direction == FlingGestureListener.Direction.RIGHT);
    }

    public boolean isSwipeAllowed(FlingGestureListener.Direction direction)
    {
        return swipeListener.allowSwipe(direction);
    }

    private boolean cancelEvent;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        boolean handled;
        // Its return value is ignored; the detector is used only for the callbacks that set
        // cancelEvent.
        gestureDetector.onTouchEvent(event);

        // The flag is cleared before dispatch, so only the one event that finished the fling
        // becomes a cancel and later gestures reach children normally.
        if (cancelEvent)
        {
            cancelEvent = false;
            // A copy is cancelled so the caller's event is left unchanged, and the copy is
            // recycled after dispatch.
            MotionEvent newEvent = MotionEvent.obtain(event);
            newEvent.setAction(MotionEvent.ACTION_CANCEL);
            handled = super.dispatchTouchEvent(newEvent);
            newEvent.recycle();
        }
        else
        {
            handled = super.dispatchTouchEvent(event);
        }
        return handled;
    }

    /**
     * isSwipeAllowed calls the listener without a null check, so pass NO_OP_LISTENER to turn
     * swiping off.
     */
    public void setSwipeListener(SwipeListener swipeListener)
    {
        this.swipeListener = swipeListener;
    }

    public interface SwipeListener
    {
        boolean allowSwipe(FlingGestureListener.Direction direction);
    }

    private final class GestureListener extends FlingGestureListener.GestureFlingListener
    {
        @Override
        public void onFlingDirection(MotionEvent e1, MotionEvent e2, FlingGestureListener.Direction direction)
        {
            if (isHorizontalFling(e1, e2, direction))
            {
                // A horizontal fling the listener rejects sets the flag to false; flings that are
                // not horizontal leave it as it was.
                cancelEvent = isSwipeAllowed(direction);
            }
        }

        @Override
        public void onLongPress(MotionEvent e)
        {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Ensure others will receive following up events
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return true;
        }
    }
}
