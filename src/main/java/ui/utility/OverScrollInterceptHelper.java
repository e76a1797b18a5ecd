package ui.utility;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Keeps the chosen ancestor from intercepting while the touch starts, then hands the gesture back
 * once the drag passes the slop in the configured direction.
 */
public final class OverScrollInterceptHelper {
    private final View view;

    private final To direction;

    /**
     * Zero by default; with zero, isSlopExceeded() is always true, so the first qualifying scroll
     * releases the parent.
     */
    private final float touchSlop;

    private float startX;
    private float startY;
    private float lastX;
    private float lastY;

    private boolean isDragging;

    /**
     * For example, setParentType(ViewPager.class)
     * <p/>
     * May be null
     */
    private final Class<? extends View> parentType;

    private OverScrollInterceptHelper(@NonNull Builder builder) {
        this.view = builder.view;
        this.parentType = builder.parentType;
        this.direction = builder.direction;
        this.touchSlop = builder.touchSlop;
    }

    @NonNull
    public static Builder builder(@NonNull View view) {
        return new Builder(view);
    }

    /**
     * Compares squared distances to avoid a square root. With slop 8 and a move of 5 by 6, 25 + 36
     * = 61 < 64, so the slop is not yet exceeded.
     */
    private boolean isSlopExceeded() {
        float deltaX = Math.abs(lastX - startX);
        float deltaY = Math.abs(lastY - startY);
        return deltaX * deltaX + deltaY * deltaY >= touchSlop * touchSlop;
    }

    /**
     * With no parentType this does nothing. Otherwise only the nearest ancestor that is that type
     * or a subclass is told.
     */
    private void requestParentDisallowIntercept(final boolean disallowIntercept) {
        if (null == parentType) {
            return;
        }

        // traverse up the view hierarchy until a parent type is met
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parentType.isAssignableFrom(parent.getClass())) {
                parent.requestDisallowInterceptTouchEvent(disallowIntercept);
                break;
            }
        }
    }

    /**
     * Must be fed every touch event before onScrolled, because onScrolled takes its start point
     * from the last position recorded here.
     */
    public void onTouchEvent(@NonNull MotionEvent event) {
        // Claims the gesture again on every event, so a release made during the previous drag
        // never carries over.
        requestParentDisallowIntercept(true);

        lastX = event.getX();
        lastY = event.getY();

        //Reset dragging flag when touch event is down
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            isDragging = false;
        }
    }

    /**
     * With no direction the parent is claimed on touch but never released.
     */
    public void onScrolled(final int dx, final int dy) {
        if (null == direction) {
            return;
        }

        /*
         * Record the start coordinates when:
         * 1. the view is first dragged
         * 2. the view is touched down (touch event ACTION_DOWN) and then first dragged (because, the flag isDragging is reset on touch event ACTION_DOWN)
         */
        if (!isDragging) {
            isDragging = true;

            // The start is the latest touch position, not the down position, so the slop is
            // measured from where scrolling began.
            startX = lastX;
            startY = lastY;
        }

        switch (direction) {
            case LEFT: {
                /*
                 * allow the parent to intercept once the drag passes the slop while scrolling with positive dx
                 */
                if (dx > 0 && isSlopExceeded()) {
                    requestParentDisallowIntercept(false);
                }
                break;
            }
            case RIGHT: {
                /*
                 * allow the parent to intercept once the drag passes the slop while scrolling with negative dx
                 */
                if (dx < 0 && isSlopExceeded()) {
                    requestParentDisallowIntercept(false);
                }
                break;
            }
            case HORIZONTAL: {
                /*
                 * if |dx| > |dy|: allow the parent to intercept once the drag passes the slop
                 */
                if (Math.abs(dx) > Math.abs(dy) && isSlopExceeded()) {
                    requestParentDisallowIntercept(false);
                }
                break;
            }
            default:
                break;
        }
    }

    public static final class Builder {
        private final View view;
        private To direction;
        private Class<? extends View> parentType;
        private float touchSlop;

        public Builder(@NonNull View view) {
            this.view = view;
        }

        @NonNull
        public Builder setDirection(@Nullable To direction) {
            this.direction = direction;
            return this;
        }

        @NonNull
        public OverScrollInterceptHelper build() {
            return new OverScrollInterceptHelper(this);
        }

        @NonNull
        public Builder setTouchSlop(float touchSlop) {
            this.touchSlop = touchSlop;
            return this;
        }

        @NonNull
        public Builder setParentType(@Nullable Class<? extends View> parentType) {
            this.parentType = parentType;
            return this;
        }
    }

    public enum To {
        LEFT,
        RIGHT,
        HORIZONTAL
    }
}
