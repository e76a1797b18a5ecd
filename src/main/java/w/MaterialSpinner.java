/*
 * Reports a spinner's dropdown opening and closing to one SpinnerEventsListener. performClick sets
 * openInitiated and tells the listener the dropdown opened. The next window focus gain clears the
 * flag and reports the close.
 */
package w;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A Spinner that tells when its dropdown opens (on click) and closes (when the window gets the focus back).
 */
public class MaterialSpinner extends AppCompatSpinner {

    public interface SpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    private SpinnerEventsListener listener;
    /**
     * Set by performClick and cleared on the next focus gain, so a focus gain without a prior
     * click reports no close.
     */
    private boolean openInitiated;

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpinnerEventsListener(SpinnerEventsListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        openInitiated = true;
        if (listener != null) {
            listener.onSpinnerOpened();
        }
        // The listener hears of the open before super.performClick shows the dropdown.
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus losses are ignored; only the first gain after a click counts.
        if (openInitiated && hasWindowFocus) {
            openInitiated = false;
            if (listener != null) {
                listener.onSpinnerClosed();
            }
        }
    }
}
