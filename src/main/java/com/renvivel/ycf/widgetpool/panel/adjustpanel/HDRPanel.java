/*
 * A fragment panel for an HDR effect with glow and edge tabs that share one slider, with each
 * tab's last position remembered. Each user slider move builds a DevelopSetting with
 * HdrFilterParams, previews it on the GPUImageViewer and stores it for applying. Applying copies
 * that setting and shows a waiting cursor. For a high-quality session it first exports at the
 * viewer's higher source size and saves that frame. It then renders the session buffer on a
 * single-thread executor, runs the GL effect and saves the result through StatusManager. Every
 * apply path ends in finishEdit, which hides the cursor.
 */
package com.renvivel.ycf.widgetpool.panel.adjustpanel;

import com.renvivel.ycf.utility.BitmapUtils2;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.torletro.clgpuimage.Rotation;
import com.renvivel.ycf.ActionCallback;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.dataeditcenter.CmdSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.filterparams.HdrFilterParams;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImageViewer;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.BitmapUtils;
import com.renvivel.ycf.widgetpool.common.SwipeTabBar;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;
import com.pf.common.utility.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles HDR adjusting feature. it contain two mode including "GLOW_MODE" and "EDGE_MODE"
 */
public class HDRPanel extends BaseEffectFragment implements SwipeTabBar.OnTabChangeListener {
    private SwipeTabBar tabBar;
    /**
     * Image id captured in setupPanel. renderFrame's saves, renderAsync's buffer read and
     * applyEffect's save use it rather than the current id.
     */
    private long sessionId;
    private StatusManager statusManager;
    private GPUImageViewer imageViewer;
    /**
     * Last slider position for each tab, restored on tab switch. Edge starts at 20, its neutral
     * position, because edgeValue is progress / 20.
     */
    private int glowProgress;
    private int edgeProgress;
    /**
     * Which tab the slider is editing, read by the seek bar listener.
     */
    private HDRMode hdrMode;

    /**
     * Set only by the non-reDevelop branch of applySettings, that is after a user slider move.
     * setToolBarListener copies it.
     */
    private DevelopSetting developSetting;

    /**
     * The neutral values, matching glowProgress 0 and edgeProgress 20 (20 / 20 = 1).
     */
    private float glowValue = 0;
    private float edgeValue = 1;

    /**
     * One thread, so renderAsync background jobs run one at a time in submission order. It is shut
     * down in onDestroy.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    public enum HDRMode { GLOW_MODE, EDGE_MODE }

    /**
     * Switches the mode and moves the slider to that tab's saved progress. Any other tab id leaves
     * the mode unchanged.
     */
    @Override
    public void onTabSelected(View tabItemView, int tabItemIndex, Object tabItemData) {
        int id = tabItemView.getId();
        if (id == R.id.HdrGlow) {
            this.hdrMode = HDRMode.GLOW_MODE;
            setSliderProgress(glowProgress);
        } else if (id == R.id.HdrEdge) {
            this.hdrMode = HDRMode.EDGE_MODE;
            setSliderProgress(edgeProgress);
        }
    }

    /**
     * While compare is held, the viewer shows effect strength 0, that is the image without HDR.
     */
    @Override
    protected void onCompareStart() {
        setPreview(true);
    }

    @Override
    protected void onCompareEnd() {
        setPreview(false);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        globals = Globals.getInstance();
        rootView = inflater.inflate(R.layout.panel_hdr, container, false);
        // Must run before onActivityCreated, since setupPanel reads rootView.
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setupPanel runs before bindSeekBar, so its initial seekBar.setProgress reaches no
        // listener of this panel. The panel then starts as not dirty.
        super.onActivityCreated(savedInstanceState);
        setupPanel();
        bindSeekBar();
        resetBottomToolBar();
        StatusManager.getInstance().setDirty(false);
        StatusManager.getInstance().refresh();
    }

    private void setupPanel() {
        setupControls(
                SliderMode.SLIDER_IN_EDIT_VIEW,
                ButtonMode.BTN_SHOW,
                ButtonMode.BTN_HIDE
        );
        setupTopToolBar(this, R.string.common_HDR);

        statusManager = StatusManager.getInstance();
        sessionId = statusManager.getCurrentImageId();

        // When a viewer is already set, this pushes a default setting so the preview starts
        // without HDR. It does not touch the stored developSetting.
        if (imageViewer != null) {
            applySettings(true, false);
        }

        // Apply stays disabled until a slider move leaves the neutral pair; see updateApplyButton.
        setButtonEnabled(ButtonType.APPLY, false);

        glowProgress = 0;
        edgeProgress = 20;
        hdrMode = HDRMode.GLOW_MODE;
        seekBar.setProgress(glowProgress);
        tabBar = (SwipeTabBar) rootView.findViewById(R.id.HDROptionTabBar);
        tabBar.setOnTabChangeListener(this);
        tabBar.selectTab(0, false, true, null);
    }

    /**
     * Dropping the viewer reference makes later applySettings and setPreview calls do nothing.
     */
    private void releaseViews() {
        setButtonEnabled(ButtonType.APPLY, false);
        clearListeners();
        if (imageViewer != null) {
            imageViewer.releaseExporter();
            imageViewer = null;
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (sliderValueText != null) {
                sliderValueText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (sliderValueText != null) {
                sliderValueText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change the setting, so programmatic setProgress calls such as
            // setSliderProgress on tab switch do not re-render.
            if (fromUser) {

                // Glow uses progress directly. Edge maps progress to progress / 20 and labels it
                // as progress - 20, so the neutral 20 reads 0. Example: edge progress 30 gives
                // edgeValue 1.5 and the label 10.
                if (hdrMode == HDRMode.GLOW_MODE) {
                    glowValue = progress;
                    glowProgress = progress;
                } else if (hdrMode == HDRMode.EDGE_MODE) {
                    edgeValue = progress / 20f;
                    edgeProgress = progress;
                    progress = progress-20;
                } else {
                    progress = 0;
                }
                sliderValueText.setText(String.valueOf(progress));
                // Rebuilds the setting from both stored values and previews it, so changing one
                // tab keeps the other tab's value.
                applySettings(false , true);
                updateApplyButton();

            }
        }
    };

    /**
     * Skipped when the base class has no seek bar, which leaves the panel without slider updates.
     */
    private void bindSeekBar(){
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing after super lets the base class tear down first. The viewer's exporter is then
        // released and the reference dropped.
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Jobs already queued still run, but a later renderAsync call would be rejected by the
        // shut-down executor.
        executor.shutdown();
    }

    /**
     * Applies the effect. The copy fixes the setting at this moment, so slider moves during
     * rendering do not change what is rendered. High-quality sessions go through
     * renderWithSettings, which ends in renderAsync as well; others go straight to renderAsync.
     */
    @Override
    public void setToolBarListener(ToolBarHost toolBarHost) {
        final DevelopSetting developSetting = this.developSetting.copy();
        Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(Globals.getInstance().getCurrentActivity());
        final boolean isAdjustment = StatusManager.getInstance().isHighQuality(sessionId);
        if (isAdjustment) {
            renderWithSettings(developSetting);
        } else {
            renderAsync(developSetting);
        }
    }

    /**
     * Renders at scale 1.0 with no rotation or flips, at the viewer's higher source size. It needs
     * imageViewer to still be set.
     */
    private void renderWithSettings(DevelopSetting developSetting) {
        GLViewEngine.EffectParam effectParam =
                new GLViewEngine.EffectParam(
                        developSetting,
                        1.0,
                        Rotation.NORMAL,
                        false,
                        false,
                        GLViewEngine.EffectParam.ExtraFunc.None);
        final int targetWidth = this.imageViewer.getHigherSourceWidth();
        final int targetHeight = this.imageViewer.getHigherSourceHeight();
        renderFrame(targetWidth, targetHeight, effectParam);
    }

    private void renderFrame(
            final int targetWidth,
            final int targetHeight,
            GLViewEngine.EffectParam effectParam) {
        // The mark is set before the export, and finishEdit clears it only for a high-quality
        // session, so it stays set if this path never reaches finishEdit.
        PreferenceHelper.markApplyLargePhotoFailed();
        this.imageViewer.exportBitmap(
                targetWidth,
                targetHeight,
                effectParam,
                null,
                null,
                new GLViewEngine.Callback<Bitmap>() {

                    @Override
                    public void onSuccess(Object context, Bitmap outputBitmap) {
                        // The bitmap is copied into a RenderResult and recycled at once. Only the
                        // RenderResult is used after this.
                        final RenderResult frameRenderResult =
                                new RenderResult();
                        frameRenderResult.initFromBitmap(outputBitmap);
                        outputBitmap.recycle();
                        // commitResult
                        final long oldImageId = StatusManager.getInstance().getCurrentImageId();
                        final ImageState oldEntry = StatusManager.getInstance().getImageState(oldImageId);
                        if (oldEntry != null) {
                            final ImageState entry = ImageState
                                    .builderFrom(oldEntry)
                                    .setImageId(sessionId)
                                    .setWidth(frameRenderResult.getWidth())
                                    .setHeight(frameRenderResult.getHeight())
                                    .setPanel(StatusManager.Panel.PANEL_WB).build();
                            final com.renvivel.ycf.kernelctrl.status.SessionManager effectStatus =
                                    StatusManager.getInstance().getEditState(sessionId);
                            effectStatus.saveState(entry, frameRenderResult);
                            frameRenderResult.release();
                            // After saving the full-size frame, this re-renders from the session
                            // buffer with a copy of the panel's current developSetting field, so
                            // the high-quality path finishes through applyEffect.
                            DevelopSetting reDevelopSetting = developSetting.copy();
                            renderAsync(reDevelopSetting);

                        } else {
                            frameRenderResult.release();
                            finishEdit();
                        }

                    }

                    @Override
                    public void onError(Object context, String errString) {
                        finishEdit();
                    }

                });
    }

    /**
     * The background step reads the session image at scale 1.0 into a new ARGB_8888 bitmap and
     * releases the buffer. onPostExecute then starts the GL effect from the UI thread.
     */
    private void renderAsync(final DevelopSetting developSetting) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                final RenderResult renderResult =
                        ViewEngine.getInstance().getImageBuffer(sessionId, 1.0, null);
                final Bitmap frameRenderedBitmap = BitmapUtils2.createBitmap((int) renderResult.getWidth(),
                        (int) renderResult.getHeight(),
                        Bitmap.Config.ARGB_8888);
                renderResult.copyToBitmap(frameRenderedBitmap);
                renderResult.release();
                return frameRenderedBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap frameRenderedBitmap) {
                GLViewEngine.EffectParam effectParam =
                        new GLViewEngine.EffectParam(
                                developSetting,
                                1.0,
                                Rotation.NORMAL,
                                false,
                                false,
                                GLViewEngine.EffectParam.ExtraFunc.None);
                applyEffect(frameRenderedBitmap, effectParam);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * On success the input bitmap is recycled and the output is saved as PANEL_TONE under
     * sessionId. Every outcome releases the RenderResult and calls finishEdit, and only onComplete
     * also notifies listeners.
     */
    private void applyEffect(final Bitmap frameRenderedBitmap, GLViewEngine.EffectParam effectParam) {
        GLViewEngine.getInstance().renderBitmap(frameRenderedBitmap, effectParam, null, null, new GLViewEngine.Callback<Bitmap>() {
            @Override
            public void onSuccess(Object context, Bitmap outputBitmap) {
                frameRenderedBitmap.recycle();
                // render
                RenderResult effectRenderResult = new RenderResult();
                effectRenderResult.initFromBitmap(outputBitmap);
                //commit
                outputBitmap.recycle();
                final ImageState oldEntry =
                        StatusManager.getInstance().getImageState(sessionId);
                if (oldEntry != null) {
                    final ImageState entry = ImageState.builderFrom(oldEntry).setImageId(sessionId).setWidth(effectRenderResult.getWidth()).setHeight(effectRenderResult.getHeight()).setPanel(StatusManager.Panel.PANEL_TONE).build();
                    StatusManager.saveStatus(entry, effectRenderResult, new ActionCallback() {
                        @Override
                        public void onComplete() {
                            effectRenderResult.release();
                            StatusManager.getInstance().dispatchNotify();
                            finishEdit();
                        }

                        @Override
                        public void onError() {
                            effectRenderResult.release();
                            finishEdit();
                        }

                        @Override
                        public void onCancel() {
                            effectRenderResult.release();
                            finishEdit();
                        }
                    });
                } else {
                    effectRenderResult.release();
                    finishEdit();
                }
            }

            @Override
            public void onError(Object context, String errString) {
                // The input bitmap is recycled on error too, since no success callback will do it.
                frameRenderedBitmap.recycle();
                finishEdit();
            }
        }, null);
    }

    /**
     * Called from render callbacks as well as the UI thread, so the toolbar and cursor work is
     * posted with runOnUiThread. The large-photo failure mark is cleared only for high-quality
     * sessions.
     */
    private void finishEdit() {
        Globals.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateToolBarState();
                Globals.getInstance().getDialogUtils().hideFromContext(Globals.getInstance().getCurrentActivity());
            }
        });
        if (StatusManager.getInstance().isHighQuality(sessionId)) {
            PreferenceHelper.clearApplyLargePhotoFailed();
        }
    }

    @Override
    public void refresh() {
        updateToolBarState();
        // Uses the current image id, not sessionId.
        final boolean isAdjustment = StatusManager.getInstance().isHighQuality(StatusManager.getInstance().getCurrentImageId());
        if (isAdjustment) {
            PreferenceHelper.clearApplyLargePhotoFailed();
        }
    }

    /**
     * Must be called before onActivityCreated for setupPanel's reset. Without a viewer, slider
     * moves change nothing and renderWithSettings cannot get a target size.
     */
    public void setImageViewer(GPUImageViewer imageViewer) {
        this.imageViewer = imageViewer;
    }

    public void setPreview(boolean isPreview) {
        if (this.imageViewer != null && this.imageViewer.isImageReady()) {
            // Strength 0 shows the image without the effect and 1 with it. The call is ignored
            // until the image is ready.
            this.imageViewer.setStrength(DevelopSetting.EffectMode.ALL, isPreview ? 0 : 1);
        }
    }

    protected void applySettings(boolean reDevelop, final boolean isUpdate) {
        if (this.imageViewer != null) {
            // Define settings
            final CmdSetting globalSetting = new CmdSetting();
            final CmdSetting localSetting = new CmdSetting();
            final DevelopSetting developSettings;
            // reDevelop pushes a default setting, version 6, to the viewer. The stored
            // developSetting is left unchanged, so that setting is never what gets applied.
            if (reDevelop) {
                DevelopSetting developSetting = DevelopSetting.createDefault();
                developSetting.setVersion(6f);
                this.imageViewer.updateSetting(StatusManager.getInstance().getCurrentImageId(), developSetting, 1.0);
            } else {
                // Empty global and local CmdSettings are stored with the HDR parameters. Radius 5
                // and threshold 0 are fixed for both glow and edge; only the two values come from
                // the slider.
                developSettings = new DevelopSetting();
                developSettings.setVersion(6f);
                developSettings.put("global", globalSetting);
                developSettings.put("local", localSetting);
                Log.d("BC_LOG", "Set HdrGlow value :" + this.glowValue + " ,Set HdrEdge value : " + edgeValue);
                HdrFilterParams hdrFilterParams = new HdrFilterParams();
                //glow
                hdrFilterParams.setGlowValue(glowValue);
                hdrFilterParams.setGlowRadius(5f);
                hdrFilterParams.setGlowThreshold(0f);
                //edge
                hdrFilterParams.setEdgeValue(edgeValue);
                hdrFilterParams.setEdgeRadius(5f);
                hdrFilterParams.setEdgeThreshold(0f);
                developSettings.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.Hdr, hdrFilterParams);
                // Kept as the setting that setToolBarListener renders.
                this.developSetting = developSettings;
                this.imageViewer.updateImageSetting(StatusManager.getInstance().getCurrentImageId(), developSettings, 1.0, isUpdate);
            }
        }
    }

    private void updateApplyButton() {
        // Apply is enabled when either slider is off its neutral position. Example: glow 0 and
        // edge 25 enables it, while glow 0 and edge 20 disables it.
        if (glowProgress == 0 && edgeProgress ==20) {
            setButtonEnabled(ButtonType.APPLY, false);
        } else {
            setButtonEnabled(ButtonType.APPLY, true);
        }
    }

    public int getPanelHeight() {
        return Globals.getDimensionPixelSize(R.dimen.t100dp);
    }
}
