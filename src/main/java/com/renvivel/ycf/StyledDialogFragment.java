/*
 * Base dialog fragment that picks a window style, hides the status bar on devices without a notch,
 * colors the status bar, and forwards dismiss and view-destroy events to optional listeners. The
 * style is applied in onCreate, before onCreateDialog builds the dialog, because setStyle affects
 * only dialogs created after it. The window is adjusted twice: its status bar color is set when
 * the dialog is created, and the fullscreen flag is set later, in onActivityCreated.
 */
package com.renvivel.ycf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

import com.pf.common.utility.NotchUtils;
import com.pf.common.utility.StatusBarUtils;

public class StyledDialogFragment extends DialogFragment {

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Holds one listener; a second call replaces the first. Null turns forwarding off.
     */
    public void setDismissListener(DialogInterface.OnDismissListener dismissListener){
        this.dismissListener = dismissListener;

    }

    private boolean fullScreen = false;

    private ViewDestroyListener viewDestroyListener;

    /**
     * Full screen uses a no-title style; otherwise the no-frame style. Overrides must still run
     * before the dialog is created, which onCreate guarantees.
     */
    protected void applyStyle() {
        if (fullScreen) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NonFullScreenDialogFragment);
        }
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hide the status bar on devices without a notch
        if (!NotchUtils.hasNotch()) {
            // FLAG_FULLSCREEN is passed as both value and mask, so only that bit is set and the
            // other window flags stay as they were.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStyle();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The color is set on the dialog's own window, not the activity's.
        StatusBarUtils.setStatusBarColor(dialog.getWindow(), R.color.pfcommon_status_bar);
        return dialog;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewDestroyListener != null){
            viewDestroyListener.onViewDestroy();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment's own dismiss handling is done before the listener is
        // told; a null listener is skipped.
        super.onDismiss(dialog);
        if (dismissListener != null){
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Adapter for callers that do not need the DialogInterface: each dismissal calls onDismissed.
     */
    public static abstract class DismissCallback implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            onDismissed();
        }

        public abstract void onDismissed();
    }

    public interface ViewDestroyListener{
        void onViewDestroy();
    }
}
