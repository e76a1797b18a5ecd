/*
 * Receives the result of the save-and-export future that ExportClickListener starts, through a
 * wrapper guarded by the activity's lifecycle. On success it marks the image saved, shows a busy
 * overlay holding the saved-image layout, and posts a SavedDialogRunnable to the main thread to
 * replace the overlay with the share dialog. On failure it logs the error and shows its message as
 * a toast. onFinished closes the saving indicator and unlocks the toolbar that the click listener
 * locked.
 */
package com.renvivel.ycf.widgetpool.toolbar;

import android.view.View;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.indicator.ControllableLoadingIndicator;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.funcam.SharePanel;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DataEditCenter;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;

class ExportCallback extends AbstractFutureCallback<SharePanel.ShareData> {
    final ExportClickListener clickListener;
    final long imageId;
    final EditViewActivity activity;
    final LifecycleGuards.LifecycleCondition condition;
    final LoadingIndicator loading;

    ExportCallback(ExportClickListener clickListener, long imageId, EditViewActivity activity, LifecycleGuards.LifecycleCondition condition, LoadingIndicator loading) {
        this.clickListener = clickListener;
        this.imageId = imageId;
        this.activity = activity;
        this.condition = condition;
        this.loading = loading;
    }

    @Override
    public void onFinished() {
        loading.close();
        clickListener.toolBar.setLocked(false);
    }

    @Override
    public void onSuccess(final SharePanel.ShareData shareData) {
        // Marks the image saved before any UI work, so the saved state does not depend on the
        // dialog steps that follow.
        DataEditCenter.getInstance().markSaved(imageId);

        final ControllableLoadingIndicator dialog = (ControllableLoadingIndicator) activity.getSupport().showBusyIndicatorWith(0L, 0);
        final View dialogView = View.inflate(activity, R.layout.image_saved_dialog, null);
        dialog.addOverlayView(dialogView);
        final int delayMillis = 500;
        // Uses the same lifecycle condition as the export callback, so the dialog step is tied to
        // the same activity lifecycle.
        final Runnable r = LifecycleGuards.guardRunnable(condition, new SavedDialogRunnable(this, dialog, shareData));
        // The share dialog appears about half a second later, after the saved overlay has been
        // visible for that time.
        Globals.postToMainThreadDelayed(r, delayMillis);
    }

    @Override
    public void onFailure(Throwable t) {
        Log.e("TopToolBar", "exportCurrentImage", t);
        clickListener.toolBar.showErrorToast(t);
    }

}
