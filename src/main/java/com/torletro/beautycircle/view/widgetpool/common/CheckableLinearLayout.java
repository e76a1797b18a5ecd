/*
 * A LinearLayout that implements Checkable by keeping its checked state in the view's activated
 * state. setChecked and toggle share one path, and that path reports every call to an optional
 * listener, even when the value does not change.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private OnCheckChangeListener checkListener;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public boolean isChecked() {
        return isActivated();
    }
    @Override
    public void setChecked(boolean checked) {
        // The listener fires after the state is set, so isChecked inside the callback already
        // returns the new value.
        setActivated(checked);
        if (checkListener != null)
            checkListener.onCheckChanged(this, checked);
    }
    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public void setOnCheckListener(OnCheckChangeListener l) {
        checkListener = l;
    }

    public interface OnCheckChangeListener {
        void onCheckChanged(View v, boolean checked);
    }
}
