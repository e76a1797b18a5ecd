/*
 * Provides a tone-adjustment panel in which one 0–200 slider edits four values: exposure,
 * highlights, shadows and contrast. A tab bar picks which value the slider edits, and each value
 * keeps its own slider position. Each user move of the slider rebuilds a DevelopSetting from the
 * four values and sends it to the GPU image viewer as a live preview; Apply is enabled once any
 * slider leaves its centre of 100. On Apply, the last preview setting is rendered: a high-quality
 * image is first exported at full size and saved to the edit state, then on both paths the stored
 * screen buffer is filtered on a single background thread and saved as a tone step. The viewer
 * must be injected through setImageViewer before onActivityCreated, or the initial reset in
 * setupPanel skips it.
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
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.ClToneParam;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.ContrastParam;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.ExposureParam;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.HighlightShadowParam;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImageViewer;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.BitmapUtils;
import com.renvivel.ycf.utility.ToneUtils;
import com.renvivel.ycf.widgetpool.common.SwipeTabBar;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;
import com.pf.common.utility.Log;

import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TonePanel extends BaseEffectFragment implements SwipeTabBar.OnTabChangeListener {

    private SwipeTabBar toneTabBar;

    public enum ToneMode {
        EXPOSURE_MODE, HIGHLIGHT_MODE, SHADOWS_MODE, CONTRAST_MODE
    }

    /**
     * Selects which of the four value and progress pairs the shared slider edits; set by
     * onTabSelected and reset to EXPOSURE_MODE in setupPanel.
     */
    private ToneMode toneMode;

    /**
     * Slider positions per mode, from 0 to 200, where 100 means no change; restored to the slider
     * on tab switch and compared against 100 by updateApplyButton.
     */
    private int exposureProgress;
    private int highlightProgress;
    private int shadowsProgress;
    private int contrastProgress;

    /**
     * Filter values derived from progress in onProgressChanged; these starting values equal what
     * progress 100 maps to (exposure 0, highlight and shadows 1.0, contrast 0).
     */
    private float exposureValue = 0f;
    private float highlightValue = 1.0f;
    private float shadowsValue = 1.0f;
    private float contrastValue = 0.0f;

    private GPUImageViewer imageViewer;
    private DevelopSetting developSetting;
    private StatusManager statusManager;
    /**
     * Image id captured in setupPanel; rendering, buffer reads and saved states in the Apply chain
     * use this id.
     */
    private long editId;

    /**
     * Decided once by the static block; when true, applyToneSettings sends one combined
     * ClToneParam instead of three separate filter params.
     */
    private static boolean useClTone = false;

    /**
     * A single worker thread, so preview renders queued by previewTone run one at a time in
     * submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    @Override
    public void onTabSelected(View v, int tabIndex, Object tag) {

        // Each tab restores its own stored progress, so one value's slider position never carries
        // over to another; an id that matches no tab leaves mode and slider unchanged.
        int id = v.getId();
        if(id == R.id.ToneExposure) {
            this.toneMode = ToneMode.EXPOSURE_MODE;
            setSliderProgress(this.exposureProgress);
        } else if(id == R.id.ToneContrast) {
            this.toneMode = ToneMode.CONTRAST_MODE;
            setSliderProgress(this.contrastProgress);
        } else if (id == R.id.ToneHighlights) {
            this.toneMode = ToneMode.HIGHLIGHT_MODE;
            setSliderProgress(this.highlightProgress);
        } else if (id == R.id.ToneShadows) {
            this.toneMode = ToneMode.SHADOWS_MODE;
            setSliderProgress(this.shadowsProgress);
        }
    }

    @Override
    protected void onCompareStart() {
        // Strength 0 shows the unfiltered image while comparing; see setOriginalShown.
        this.setOriginalShown(true);
    }

    @Override
    protected void onCompareEnd() {
        this.setOriginalShown(false);
    }

    static {
        // Runs once when the class loads, before any panel instance exists.
        useClTone = ToneUtils.isClToneSupported();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        globals = Globals.getInstance();
        this.rootView = inflater.inflate(R.layout.panel_tone, viewGroup, false);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupPanel();
        bindSeekBarListener();
        resetBottomToolBar();
        StatusManager.getInstance().setBusy(false);
    }

    private void setupPanel() {

        this.setupControls(SliderMode.SLIDER_IN_EDIT_VIEW, ButtonMode.BTN_SHOW, ButtonMode.BTN_HIDE);
        this.setupTopToolBar(this, R.string.common_Color_Tone);

        this.statusManager = StatusManager.getInstance();
        this.editId = this.statusManager.getCurrentImageId();

        if(this.imageViewer != null) {
            // The reset pushes a default setting so the preview starts unedited; it does not
            // assign developSetting.
            this.applyToneSettings(true, false);
        }
        // Apply stays disabled until a user move takes some slider off 100; see updateApplyButton.
        setButtonEnabled(ButtonType.APPLY, false);

        this.exposureProgress = 100;
        this.highlightProgress = 100;
        this.shadowsProgress = 100;
        this.contrastProgress = 100;
        this.toneMode = ToneMode.EXPOSURE_MODE;
        // Range 0–200 with 100 as the neutral middle; every mapping in onProgressChanged and in
        // the labels assumes this range.
        seekBar.setMax(200);
        seekBar.setProgress(exposureProgress);

        this.toneTabBar = (SwipeTabBar) this.rootView.findViewById(R.id.ToneOptionTabBar);
        this.toneTabBar.setOnTabChangeListener(this);
        this.toneTabBar.selectTab(1, false, false, null);
    }

    private void releasePanel() {
        setButtonEnabled(ButtonType.APPLY, false);
        clearListeners();
        // Nulled so later calls such as setOriginalShown and applyToneSettings skip the released
        // viewer.
        if(this.imageViewer != null) {
            this.imageViewer.releaseExporter();
            this.imageViewer = null;
        }
    }

    private void bindSeekBarListener() {
        if(this.seekBar != null)  {
            this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.releasePanel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops accepting new preview tasks; a task already queued still runs.
        executor.shutdown();
    }

    @Override
    public void setToolBarListener(ToolBarHost toolBarHost) {
        // Works on a copy of the last preview setting stored by applyToneSettings.
        DevelopSetting previewSetting = developSetting.copy();

        // The cursor stays up until finishEditing hides it, and each success, cancel and error
        // callback of the render chain ends there.
        Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(Globals.getInstance().getCurrentActivity());

        // Apply high resolution image
        StatusManager statusMgr = StatusManager.getInstance();
        if (statusMgr.isHighQuality(editId)) {
            applyToFullImage(previewSetting);

        // Apply screen resolution image
        } else {
            previewTone(previewSetting);
        }
    }

    private void applyToFullImage(final DevelopSetting previewSetting) {
        // Scale 1 and normal rotation, so the filter is applied to the high-resolution source
        // without resizing or turning it.
        GLViewEngine.EffectParam param = new GLViewEngine.EffectParam(previewSetting, 1d, Rotation.NORMAL, false, false, GLViewEngine.EffectParam.ExtraFunc.None);
        renderImage(imageViewer.getHigherSourceWidth(), imageViewer.getHigherSourceHeight(), param);
    }

    private void renderImage(final int width, final int height, final GLViewEngine.EffectParam param) {
        // Paired with endHighResolutionSave in finishEditing or refresh, which both run only for
        // high-resolution images.
        PreferenceHelper.markApplyLargePhotoFailed();
        // On success the full-size result is saved into the edit state of editId, and then the
        // screen-sized buffer is still filtered through previewTone with the current setting; on
        // error, or when no state is found, only finishEditing runs.
        imageViewer.exportBitmap(width, height, param, null, null, new GLViewEngine.Callback<Bitmap>() {
            @Override
            public void onSuccess(Object trackId, Bitmap bitmap) {
                final RenderResult renderResult = new RenderResult();
                renderResult.initFromBitmap(bitmap);
                // The pixels now live in renderResult, so the exported bitmap can be recycled at
                // once.
                bitmap.recycle();

                final long currentId = StatusManager.getInstance().getCurrentImageId();
                // The source state is looked up by the current image id, while the new state is
                // written under editId.
                final ImageState srcEntry = StatusManager.getInstance().getImageState(currentId);
                if (srcEntry != null) {
                    final ImageState statusEntry = ImageState.builderFrom(srcEntry)
                        .setImageId(editId)
                        .setWidth(renderResult.getWidth())
                        .setHeight(renderResult.getHeight())
                        .setPanel(StatusManager.Panel.PANEL_TONE)
                        .build();

                    StatusManager.getInstance().getEditState(editId).saveState(statusEntry, renderResult);
                    renderResult.release();
                    final DevelopSetting finalDevelopSetting = developSetting.copy();
                    // previewTone reads editId's screen buffer and ends in finishEditing, which
                    // clears the failure mark set at the start of renderImage.
                    previewTone(finalDevelopSetting);
                } else {
                    renderResult.release();
                    finishEditing();
                }
            }

            @Override
            public void onError(Object trackId, String reason) {
                finishEditing();
            }
        });
    }

    private void previewTone(final DevelopSetting previewSetting) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Runs off the UI thread: it reads editId's buffer at scale 1, copies it into a
                // new ARGB_8888 bitmap and releases the buffer; from here on the bitmap belongs to
                // applyEffectToBitmap, which recycles it.
                RenderResult result = ViewEngine.getInstance().getImageBuffer(editId, 1d, null);
                Bitmap bitmap = BitmapUtils2.createBitmap((int) result.getWidth(), (int) result.getHeight(), Bitmap.Config.ARGB_8888);
                result.copyToBitmap(bitmap);
                result.release();
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap inputBitmap) {
                // Runs on the UI thread after the read; previewSetting is a copy taken before this
                // task was queued, so slider moves made in the meantime do not change it.
                GLViewEngine.EffectParam param = new GLViewEngine.EffectParam(previewSetting, 1d, Rotation.NORMAL, false, false, GLViewEngine.EffectParam.ExtraFunc.None);
                applyEffectToBitmap(inputBitmap, param);
            }

        }.executeOnExecutor(executor);
    }

    /**
     * Filters the bitmap with previewParam and saves the result as a PANEL_TONE state of editId;
     * the input bitmap is recycled on success and on error, and every outcome releases the render
     * result and calls finishEditing.
     */
    private void applyEffectToBitmap(final Bitmap bitmap, GLViewEngine.EffectParam previewParam) {
        GLViewEngine.getInstance().renderBitmap(bitmap, previewParam, null, null, new GLViewEngine.Callback<Bitmap>() {

            @Override
            public void onSuccess(Object trackId, Bitmap filteredBitmap) {
                bitmap.recycle();

                final RenderResult renderResult = new RenderResult();
                renderResult.initFromBitmap(filteredBitmap);
                // Pixels were copied into renderResult, so the filtered bitmap is no longer
                // needed.
                filteredBitmap.recycle();

                final ImageState srcEntry = StatusManager.getInstance().getImageState(editId);
                if (srcEntry != null) {
                    final ImageState statusEntry = ImageState.builderFrom(srcEntry).setImageId(editId)
                            .setWidth(renderResult.getWidth())
                            .setHeight(renderResult.getHeight())
                            .setPanel(StatusManager.Panel.PANEL_TONE)
                            .build();
                    StatusManager.saveStatus(statusEntry, renderResult, new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            renderResult.release();
                            // Only the success path reports the edit as applied; cancel and error
                            // just release the buffer and finish.
                            StatusManager.getInstance().onEditApplied();
                            finishEditing();
                        }

                        @Override
                        public void onCancel() {
                            renderResult.release();
                            finishEditing();
                        }

                        @Override
                        public void onError() {
                            renderResult.release();
                            finishEditing();
                        }
                    });
                } else {
                    renderResult.release();
                    finishEditing();
                }
            }

            @Override
            public void onError(Object trackId, String reason) {
                bitmap.recycle();
                finishEditing();
            }

        }, null);
    }

    private void finishEditing() {
        // Called from render and save callbacks that may run off the UI thread, so the toolbar and
        // dialog work is posted to it.
        Globals.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TonePanel.this.updateToolBarState();
                Globals.getInstance().getDialogUtils().hideFromContext(Globals.getInstance().getCurrentActivity());
            }
        });

        // Clears the mark that renderImage sets; only high-quality images go through renderImage.
        if(StatusManager.getInstance().isHighQuality(this.editId)) {
            PreferenceHelper.clearApplyLargePhotoFailed();
        }
    }

    @Override
    public void refresh() {
        updateToolBarState();
        // Checks the current image id rather than editId.
        if(StatusManager.getInstance().isHighQuality(StatusManager.getInstance().getCurrentImageId())) {
            PreferenceHelper.clearApplyLargePhotoFailed();
        }
    }

    public void setImageViewer(final GPUImageViewer imgViewer) {
        this.imageViewer = imgViewer;
    }

    // Accept progress from 0 to 200
    private int progressToExposure(int progress) {
        // Integer mapping from 0–200 to 0–300 that truncates: progress 101 gives 30300 / 200 =
        // 151, and progress 200 gives 300.
        final int maxExposure = 300;
        return progress * maxExposure / 200;
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (TonePanel.this.sliderValueText != null) {
                TonePanel.this.sliderValueText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (TonePanel.this.sliderValueText != null) {
                TonePanel.this.sliderValueText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the stored values and the preview.
            if (!fromUser)
                return;

            //Set Value
            if(toneMode == ToneMode.EXPOSURE_MODE ) {
                // Progress 100 maps to 150 and gives 0; progress 0 gives -1.5; progress 200 gives
                // (300 - 150) / 100 = 1.5.
                exposureValue = (progressToExposure(progress) - 150  ) / 100.0f;
                exposureProgress = progress;
                updateExposureLabel(progress);
            } else if(toneMode == ToneMode.HIGHLIGHT_MODE) {
                // Maps 0–200 to 0.0–2.0, so progress 100 gives 1.0, the neutral default.
                highlightValue = progress / 100.0f;
                highlightProgress = progress;
                updateHighlightLabel(progress);
            } else if(toneMode == ToneMode.SHADOWS_MODE) {
                shadowsValue = progress / 100.0f ;
                shadowsProgress = progress;
                updateShadowsLabel(progress);
            } else if(toneMode == ToneMode.CONTRAST_MODE) {
                // Maps 0–200 to -100..100, so progress 100 gives 0.
                contrastValue = progress - 100.0f;
                contrastProgress = progress;
                updateContrastLabel(progress);
            }

            // Builds a new setting from all four values, not only the one changed; true marks the
            // call as coming from the UI thread, where the seek bar listener runs.
            applyToneSettings(false, true);
            updateApplyButton();
        }
    };

    // Display to user that exposure is changing.
    private void updateExposureLabel(int progress) {
        final int maxExposure = 4;
        final int minExposure = -4;

        // Uses the same 0–300 offset as the filter but divides by 37.5 instead of 100, so the
        // label runs from -4 to 4 while the filter gets -1.5 to 1.5: progress 150 gives (225 -
        // 150) / 37.5 = 2.0, shown as "2.00".
        final float exposure = Math.max(minExposure, Math.min((progressToExposure(progress) - 150) / 37.5f, maxExposure));

        // An exact 0 shows "0" and the clamped ends show the float text "4.0" or "-4.0"; every
        // other value gets two decimals.
        if (exposure == 0.0f) {
            sliderValueText.setText(String.valueOf(0));
        } else if (maxExposure == exposure || minExposure == exposure) {
            sliderValueText.setText(String.valueOf(exposure));
        } else {
            DecimalFormat df = new DecimalFormat("##0.00");
            sliderValueText.setText(df.format(exposure));
        }
    }

    private void updateHighlightLabel(int progress) {
        if(sliderValueText != null) {
            // The label shows progress minus 100, from -100 to 100, whatever range the filter
            // value has.
            sliderValueText.setText(String.valueOf(progress - 100));
        }
    }

    private void updateShadowsLabel(int progress) {
        if(sliderValueText != null) {
            sliderValueText.setText(String.valueOf(progress - 100));
        }
    }

    private void updateContrastLabel(int progress) {
        if(sliderValueText != null) {
            sliderValueText.setText(String.valueOf(progress - 100));
        }
    }


    public void setOriginalShown(boolean originalShown) {
        if (this.imageViewer!= null && this.imageViewer.isImageReady()) {
            // Does nothing until a viewer is set and its image is ready; strength 1 restores the
            // full effect.
            this.imageViewer.setStrength(DevelopSetting.EffectMode.ALL, originalShown ? 0D : 1D);
        }
    }

    protected void applyToneSettings(boolean resetValue, boolean isUiThread) {

        if (this.imageViewer != null) {

            CmdSetting globalCmd = new CmdSetting();
            CmdSetting localSetting = new CmdSetting();

            // The reset path pushes a default setting through updateSetting and leaves the four
            // stored values and developSetting unchanged.
            if (resetValue) {
                final DevelopSetting setting = DevelopSetting.createDefault();
                setting.setVersion(6f);
                this.imageViewer.updateSetting(StatusManager.getInstance().getCurrentImageId(), setting, 1D);
            } else {
                DevelopSetting setting = new DevelopSetting();
                setting.setVersion(6f);
                // The global and local commands stay empty; the tone is carried only by the GPU
                // filter params.
                setting.put("global", globalCmd);
                setting.put("local", localSetting);

                Log.d("BC_LOG", "Set Exposure value : " + exposureValue);
                Log.d("BC_LOG", "Set Highlights value : " + highlightValue
                        + " Set Shadows Value : " + shadowsValue);
                Log.d("BC_LOG", "Set Contrast value : " + contrastValue);

                // One combined param when supported; otherwise exposure, highlight-shadow and
                // contrast go in as three separate params built from the same four values.
                if (useClTone) {
                    ClToneParam clTone = new ClToneParam(exposureValue, highlightValue, shadowsValue, contrastValue);
                    setting.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.CLTone, clTone);
                } else {
                    ExposureParam exposureParam = new ExposureParam(exposureValue);
                    setting.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.Exposure, exposureParam);

                    HighlightShadowParam highlightShadowParam = new HighlightShadowParam(highlightValue, shadowsValue);
                    setting.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.CLHighlightShadow, highlightShadowParam);

                    ContrastParam contrast = new ContrastParam(contrastValue);
                    setting.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.CLContrast, contrast);
                }

                // Kept so setToolBarListener renders exactly what the preview shows.
                this.developSetting = setting;
                // Live preview of the current image at full strength.
                this.imageViewer.updateImageSetting(StatusManager.getInstance().getCurrentImageId(), setting, 1D, isUiThread);
            }
        }
    }

    private void updateApplyButton() {
        // Any slider away from its neutral 100 enables Apply; moving all four back to 100 disables
        // it again.
        if(exposureProgress == 100 && highlightProgress == 100 && shadowsProgress == 100 && contrastProgress == 100) {
            setButtonEnabled(ButtonType.APPLY, false);
        } else {
            setButtonEnabled(ButtonType.APPLY, true);
        }
    }

    public int getPanelHeight() {
       return Globals.getDimensionPixelSize(R.dimen.t100dp);
    }
}
