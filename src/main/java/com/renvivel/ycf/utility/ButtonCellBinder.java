/*
 * Fills in ready-made settings-style rows. Each bind method takes a row view, sets its left label
 * from a string resource id and attaches a click or checked-change listener. Each returns null
 * when the row itself is null.
 */
package com.renvivel.ycf.utility;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.renvivel.ycf.R;
import com.pf.common.objects.ObjectHelper;

public class ButtonCellBinder {

    /**
     * The listener for the check status will be set as an empty listener
     */
    public static final OnCheckedChangeListener EMPTY_CHECKED_LISTENER = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // don't do anything here, it's intended to be an empty listener
        }
    };

    /**
     * Returns the right-hand text view so the caller can fill in the current value itself. Without
     * a click listener the bc_goto_image view is hidden but keeps its space, since INVISIBLE
     * rather than GONE is used.
     */
    public static TextView bindGotoRow(View row, int leftText, OnClickListener clickListener) {
        if (row == null) {
            return null;
        }

        if (clickListener != null) {
            row.setOnClickListener(clickListener);
        } else {
            row.findViewById(R.id.bc_goto_image).setVisibility(View.INVISIBLE);
        }

        ((TextView) row.findViewById(R.id.bc_goto_left_text)).setText(leftText);
        return (TextView) row.findViewById(R.id.bc_goto_right_text);
    }

    /**
     * Unlike bindGotoRow, nothing is hidden when the listener is null. Apart from its label, the
     * row is returned as it came in.
     */
    public static View bindSelectorRow(View row, int leftText, OnClickListener clickListener) {
        if (row == null) {
            return null;
        }

        if (clickListener != null) {
            row.setOnClickListener(clickListener);
        }

        ((TextView) row.findViewById(R.id.bc_selector_left_text)).setText(leftText);
        return row;
    }

    public static View bindCheckableRow(View row, int leftText, OnCheckedChangeListener listener, boolean isChecked) {
        if (row == null) {
            return null;
        }

        // The row must contain bc_selector_image, which is cast to CompoundButton. The left label
        // is optional and is skipped when absent.
        ObjectHelper.checkNotNull(row.findViewById(R.id.bc_selector_image));
        CompoundButton checkBox = (CompoundButton)row.findViewById(R.id.bc_selector_image);
        // The checked state is set before the new listener is attached, so this initial setChecked
        // is not reported to the listener passed in.
        checkBox.setChecked(isChecked);

        TextView leftTextView = (TextView)row.findViewById(R.id.bc_selector_left_text);
        if (leftTextView != null) {
            leftTextView.setText(leftText);
        }

        if (listener != null) {
            checkBox.setOnCheckedChangeListener(listener);
        }

        return row;
    }

}
