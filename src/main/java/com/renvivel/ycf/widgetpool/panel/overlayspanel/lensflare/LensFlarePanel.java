/*
 * Shows a lens-flare overlay on the image being edited and sends the overlay's settings to the GPU
 * preview. selectOverlay, the flare view's transform callback and updateRender all lead to
 * renderFlare. renderFlare loads the chosen overlay bitmap and reads pivot, angle and scale from
 * the attached LensFlareView and strength from the slider. It wraps these in a DevelopSetting and
 * hands that to the viewer. setFlareView must be called before a render or a seek start, because
 * both use flareView without a null check.
 */
package com.renvivel.ycf.widgetpool.panel.overlayspanel.lensflare;

import android.graphics.PointF;
import android.view.View;

import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.kernelctrl.dataeditcenter.CmdSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.LensFlareParam;
import com.renvivel.ycf.kernelctrl.gpuimage.CLLensFlareFilter;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.widgetpool.overlaysview.OverlaysCtrl;
import com.renvivel.ycf.widgetpool.panel.overlays.OverlaysPanel;

public class LensFlarePanel extends OverlaysPanel {
    private LensFlareView flareView;
    private boolean pendingFirstDraw = true;

    /**
     * The bitmap is loaded only while overlayBitmap is null, and a cached one is reused as is. The
     * view is selected and shown before the media-store and edit-state checks, so it updates even
     * when no render request follows.
     */
    private void renderFlare(final boolean isImmediate) {
        if (overlayBitmap == null) {
            final Integer realId = OverlaysCtrl.getInstance().getIds().get(currentIndex);
            overlayBitmap = OverlaysCtrl.getInstance().loadBitmap(realId, OverlaysCtrl.OverlaysSourceType.template);
            if (overlayBitmap == null)
                return;
        }

        flareView.setSelection(currentIndex, true);
        // Showing the view happens once per panel instance; after the first pass the flag stays
        // false.
        if (pendingFirstDraw) {
            flareView.showIfHidden();
            pendingFirstDraw = false;
        }

        // prepare value for rendering request
        if (DatabaseManager.getMediaStore().queryById(statusId) == null)
            return;

        if (!StatusManager.getInstance().hasEditState(statusId))
            return;

        final ImageState imageState = StatusManager.getInstance().getImageState(statusId);

        flareView.setImageSize((int) imageState.width, (int) imageState.height);
        flareView.setContentSize(overlayBitmap.getWidth(), overlayBitmap.getHeight());
        developSetting = new DevelopSetting();
        developSetting.setVersion(6.0f);

        final CmdSetting global = new CmdSetting();
        final CmdSetting local = new CmdSetting();
        final CLLensFlareFilter.BlendMode blendMode = CLLensFlareFilter.BlendMode.SCREEN;
        // The slider value becomes the blend strength directly, without scaling.
        final float strength = (float) sliderValue;
        final PointF pivot = flareView.getPivot();
        final float centerX = pivot.x;
        final float centerY = pivot.y;
        final float offset = flareView.getNormalizedAngle();
        final float gain = flareView.getScale();

        final LensFlareParam param = new LensFlareParam(blendMode, overlayBitmap, strength, centerX, centerY, offset, gain);
        developSetting.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.LensFlare, param);
        developSetting.put("global", global);
        developSetting.put("local", local);

        gpuImageViewer.updateImageSetting(StatusManager.getInstance().getCurrentImageId(), developSetting, 1.0f, true);
    }

    @Override
    protected void initViews() {
        super.initViews();

        if (extendFunctionPanel != null) {
            extendFunctionPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void selectOverlay(int position) {
        currentIndex = position;
        seekBar.setProgress((int) sliderValue);
        updateRender(false, true);
    }

    @Override
    protected void updateRender(boolean reset, boolean isImmediate) {
        if (gpuImageViewer == null)
            return;

        if (reset) {
            DevelopSetting setting = DevelopSetting.createDefault();
            gpuImageViewer.updateSetting(StatusManager.getInstance().getCurrentImageId(), setting, 1.0f);
        } else
            renderFlare(isImmediate);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbindListeners();
    }

    public void setFlareView(LensFlareView lensFlareView) {
        this.flareView = lensFlareView;

        if (flareView != null) {
            flareView.setVisibility(View.VISIBLE);
            flareView.setListener(new LensFlareView.TransformListener() {
                @Override
                public void onTransformChanged() {

                    // A negative currentIndex means nothing is selected yet, so there is no
                    // overlay to load.
                    if (currentIndex >= 0)
                        updateRender(false, true);
                }
            });
        }
    }

    @Override
    protected void onSeekStart() {
        // The flare controls are hidden while the slider is being dragged.
        flareView.scheduleHideIfVisible();
    }
}
