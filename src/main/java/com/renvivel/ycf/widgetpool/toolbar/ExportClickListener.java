/*
 * Starts an export when the toolbar's export button is clicked. The click is ignored while
 * StatusManager reports busy. Otherwise it locks the toolbar, notifies the optional click
 * callback, and then either hands the export to an ExportablePanel or saves the current image
 * through TopToolBar.exportImage. The image result goes to an ExportCallback, and unlocking
 * happens later in the export callbacks, not in onClick.
 */
package com.renvivel.ycf.widgetpool.toolbar;

import android.view.View;

import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.widgetpool.dialogs.EditedPhotoShareDialog;
import com.renvivel.ycf.widgetpool.panel.ExportablePanel;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.LifecycleGuards;

class ExportClickListener implements View.OnClickListener {
    final TopToolBar toolBar;

    ExportClickListener(TopToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onClick(View view) {
        if (StatusManager.getInstance().getBusy()) {
            return;
        }

        // Locking first makes the export, back and apply buttons unclickable, so repeat clicks
        // during the async export do nothing.
        toolBar.setLocked(true);

        if (toolBar.clickCallback != null) {
            toolBar.clickCallback.onToolBarClick(view);
        }

        final EditViewActivity activity = (EditViewActivity) toolBar.getActivity();
        if (activity == null) {
            return;
        }

        if (toolBar.panel instanceof ExportablePanel) {
            toolBar.exportFromPanel((ExportablePanel) toolBar.panel);
        }
        else {
            // The plain save path, used when there is no exportable panel, including when panel is
            // null.
            saveAndExport(activity);
        }
    }

    private void saveAndExport(final EditViewActivity activity) {
        // This indicator is passed to ExportCallback, whose onFinished closes it.
        final LoadingIndicator loadingIndicator = activity.getSupport().showBusyIndicatorWith(0L, R.string.auto_beautifier_saving);
        final long imageId = StatusManager.getInstance().getCurrentImageId();
        final LifecycleGuards.LifecycleCondition condition = LifecycleGuards.activityCondition(activity);
        // Passes false for the hq flag. The guarded wrapper ties delivery of the callback to the
        // activity's lifecycle condition.
        FutureUtils.addCallback(TopToolBar.exportImage(imageId, false), LifecycleGuards.guardCompletionCallback(condition, new ExportCallback(this, imageId, activity, condition, loadingIndicator)));
    }

    /**
     * Called by SavedDialogRunnable, which then attaches the share data to the returned dialog.
     */
    final EditedPhotoShareDialog buildSaveDialog(EditViewActivity activity) {
        return new EditedPhotoShareDialog.EditedPhotoShareDialogBuilder(activity).createAndShow();
    }

}
