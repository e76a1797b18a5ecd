/*
 * A RelativeLayout whose background is replaced at construction by the rounded fill-and-border
 * drawable that RoundedColorView.Delegate builds from the same styled attributes; the public
 * setters forward to that delegate.
 */
package w;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public final class RoundedColorLayout extends RelativeLayout {


    /**
     * Owns the background drawable; corner radius, circle mode and border are read from attrs in
     * its constructor.
     */
    private final RoundedColorView.Delegate delegate;

    public RoundedColorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedColorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        delegate =  new RoundedColorView.Delegate(this, attrs, defStyle);
    }

    public void setCircular(boolean circular) {
        if (delegate != null) {
            delegate.setCircular3(circular);
        }
    }

    public void setColor(final int color) {
        if (delegate != null) {
            delegate.setColor2(color);
        }
    }

    public void setCornerRadius(final float cornerRadius) {
        if (delegate != null) {
            delegate.setCornerRadius2(cornerRadius);
        }
    }
}
