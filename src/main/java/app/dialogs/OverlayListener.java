package app.dialogs;

import android.view.MotionEvent;

/**
 * Told of touches on the dimmed overlay of a {@link BusyIndicatorDialog}, outside the overlay views
 * that stay reachable above it.
 */
public interface OverlayListener {
    void onOverlayTouched(MotionEvent event);
}
