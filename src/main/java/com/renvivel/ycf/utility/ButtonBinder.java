package com.renvivel.ycf.utility;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;

import com.renvivel.ycf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the bound buttons, hints and labels of a camera screen upright: while bound they turn
 * with the device (in quarter turns), since the screen itself stays in portrait. Also binds the
 * rows of a settings screen: a row holds a title (settingItemTitle) and, for an item with a
 * value, a value text (settingItemValue).
 */
public class ButtonBinder {
    private final List<View> views = new ArrayList<>();
    private final OrientationEventListener orientationListener;
    private int rotation;

    public ButtonBinder(Context context) {
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int quarter = ((orientation + 45) / 90 * 90) % 360;
                if (quarter != rotation) {
                    rotation = quarter;
                    applyRotation();
                }
            }
        };
    }

    /** Starts turning these views (null ones are skipped) with the device. */
    public void bind(View... toBind) {
        for (View view : toBind) {
            if (view != null) {
                views.add(view);
            }
        }
        applyRotation();
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    /** Stops following the device and forgets the bound views. */
    public void unbind() {
        orientationListener.disable();
        views.clear();
    }

    private void applyRotation() {
        for (View view : views) {
            view.animate().rotation(-rotation).start();
        }
    }

    /**
     * Binds a settings row that turns a setting on or off: its title and click listener. The row
     * is returned so that its selected state can show the setting.
     */
    public static View bindToggle(View row, int titleRes, View.OnClickListener listener) {
        row.setOnClickListener(listener);
        TextView title = row.findViewById(R.id.settingItemTitle);
        if (title != null) {
            title.setText(titleRes);
        }
        return row;
    }

    /**
     * Binds a settings row that opens a choice: its title and click listener. Returns the text
     * that shows the current value (the title itself when the row has no value text).
     */
    public static TextView bindItem(View row, int titleRes, View.OnClickListener listener) {
        View toggle = bindToggle(row, titleRes, listener);
        TextView value = toggle.findViewById(R.id.settingItemValue);
        return value != null ? value : (TextView) toggle.findViewById(R.id.settingItemTitle);
    }
}
