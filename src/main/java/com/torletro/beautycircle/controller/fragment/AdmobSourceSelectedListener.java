/*
 * Applies a choice from the mediation source dialog. Only when the tapped index differs from the
 * preselected one does it store that option under PREF_KEY_CYVODOR_SOURCE and show it on the
 * fragment's row, and it dismisses the dialog in every case. For example, with a current index of
 * 0, tapping 1 stores the second option, while tapping 0 again only closes the dialog.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.DialogInterface;

import com.torletro.beautycircle.BcPreferences;

class AdmobSourceSelectedListener implements DialogInterface.OnClickListener {
    final AdmobSourcePickerListener picker;
    final int currentIndex;

    AdmobSourceSelectedListener(AdmobSourcePickerListener picker, int currentIndex) {
        this.picker = picker;
        this.currentIndex = currentIndex;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (currentIndex != which) {
            String source = this.picker.sourceOptions[which];
            if (source != null) {
                BcPreferences.getPrefs().putStringIfChanged("PREF_KEY_CYVODOR_SOURCE", source);
                if (this.picker.fragment.admobPref != null) {
                    this.picker.fragment.admobPref.setValue(source);
                }
            }
        }
        dialogInterface.dismiss();
    }
}
