/*
 * Runs as the delayed main-thread step after a successful export: it closes the saved overlay,
 * opens the share dialog with the exported file's share data, and counts the result toward the
 * rate-us prompt.
 */
package com.renvivel.ycf.widgetpool.toolbar;

import com.renvivel.ycf.indicator.ControllableLoadingIndicator;
import com.renvivel.ycf.funcam.SharePanel;
import com.renvivel.ycf.widgetpool.dialogs.EditedPhotoShareDialog;
import com.renvivel.ycf.widgetpool.dialogs.RateUsDialog;

class SavedDialogRunnable implements Runnable {
    final ExportCallback exportCallback;
    final ControllableLoadingIndicator savedDialog;
    final SharePanel.ShareData shareData;

    SavedDialogRunnable(ExportCallback exportCallback, ControllableLoadingIndicator dialog, SharePanel.ShareData shareData) {
        this.exportCallback = exportCallback;
        this.savedDialog = dialog;
        this.shareData = shareData;
    }

    @Override
    public void run() {
        savedDialog.close();

        final EditedPhotoShareDialog dialog = exportCallback.clickListener.buildSaveDialog(
                exportCallback.activity);
        dialog.setShareActions(shareData);
        // The count goes up before shouldPrompt is checked, so this export counts toward the
        // decision.
        RateUsDialog.Mode.PHOTO_FUN_RESULT.incrementCount();
        if(RateUsDialog.Mode.PHOTO_FUN_RESULT.shouldPrompt()) {
            RateUsDialog.Mode.PHOTO_FUN_RESULT.showIfEligible(exportCallback.activity);
        }
    }
}
