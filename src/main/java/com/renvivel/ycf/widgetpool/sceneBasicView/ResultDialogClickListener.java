/*
 * Handles the export button. While the status manager is enabled and no result dialog is showing,
 * it sets the toolbar's showing flag, shows a ResultPageDialog, and starts exporting the current
 * scene fragment's template. The flag is cleared by DismissResetListener when the dialog closes,
 * and the export result reaches the dialog through ResultCallback and ResultRunnable.
 */
package com.renvivel.ycf.widgetpool.sceneBasicView;

import android.content.DialogInterface;
import android.view.View;

import com.renvivel.ycf.activity.SceneActivity;
import com.renvivel.ycf.flurry.SourceName;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.widgetpool.dialogs.ResultPageDialog;

class ResultDialogClickListener implements View.OnClickListener {
    private DialogInterface.OnDismissListener dismissListener = new DismissResetListener(this);
    final SceneTopToolBar toolBar;

    ResultDialogClickListener(SceneTopToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onClick(View v) {
        if(!StatusManager.getInstance().isEnabled()) {
            return;
        }
        // The flag blocks a second dialog from repeated taps until the first is dismissed.
        if(!toolBar.resultDialogShowing) {
            toolBar.resultDialogShowing = true;
        }else {
            return;
        }
        ResultPageDialog dialog = new ResultPageDialog();
        dialog.setSourceName(SourceName.Scene);
        // The dialog is shown before the export starts, so it is on screen while the export runs;
        // the host must be a SceneActivity whose current fragment is a SceneBasicFragment.
        dialog.setDismissListener(this.dismissListener);
        DialogUtils2.showDialogFragment(toolBar.getFragmentManager(), dialog, "ResultPageDialog");
        ((SceneBasicFragment)((SceneActivity)toolBar.getActivity()).getCurrentFragment()).exportTemplate(new ResultCallback(this, dialog));
    }
}
