/*
 * Handles a tap on the mediation source row of PageDeveloperFragment by finding the row's current
 * value among two fixed options and opening a radio dialog that preselects that index. The picked
 * index goes to AdmobSourceSelectedListener, which reads sourceOptions and fragment back from this
 * object.
 */
package com.torletro.beautycircle.controller.fragment;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;

import app.dialogs.AlertDialog;

class AdmobSourcePickerListener implements View.OnClickListener {
    final PageDeveloperFragment fragment;
    final String[] sourceOptions;

    AdmobSourcePickerListener(PageDeveloperFragment fragment) {
        this.fragment = fragment;
        this.sourceOptions = new String[]{"Auto", "Facebook"};
    }

    @Override
    public void onClick(View view) {
        int currentIndex;
        if (this.fragment.admobPref != null) {
            // indexOf gives -1 when the row's value matches neither option, and "Auto" gives 0.
            // When the row does not exist yet, index 0 is used.
            currentIndex = Arrays.asList(this.sourceOptions).indexOf(fragment.admobPref.getValue().toString());
        } else {
            currentIndex = 0;
        }
        FragmentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            AlertDialog.StyledBuilder styledBuilder = new AlertDialog.StyledBuilder(activity);
            styledBuilder.useRadioGroup(Arrays.asList(sourceOptions), currentIndex, new AdmobSourceSelectedListener(this, currentIndex));
            styledBuilder.setTitle("Select Admob Mediation Source");
            styledBuilder.show();
        }
    }
}
