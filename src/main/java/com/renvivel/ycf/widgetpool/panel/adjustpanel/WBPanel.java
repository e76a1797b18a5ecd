/*
 * Adjusts an image's white balance with one slider shared by two tabs, temperature and tint, and
 * saves the result as a new image state. Slider drags turn the position into a temperature or tint
 * value, build a white-balance DevelopSetting and push it to the GPUImageViewer as a live preview,
 * while each tab's position is remembered separately. On apply, high-quality images are first
 * exported at the viewer's higher source size and saved into the edit state. Then the image buffer
 * is read on a one-thread executor, rendered again through GLViewEngine and saved through
 * StatusManager. Each success and error branch of that chain ends in exitPanel, which updates the
 * toolbar and hides the waiting cursor.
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
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.dataeditcenter.CmdSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.WhiteBalanceParam;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine.EffectParam;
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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives tab changes from the SwipeTabBar so the shared slider can switch between temperature
 * and tint.
 */
public class WBPanel extends BaseEffectFragment implements SwipeTabBar.OnTabChangeListener {

    /**
     * Temperature passed to WhiteBalanceParam. It starts at 5000, the same value the centered
     * slider position 100 gives through progress * 30 + 2000.
     */
    private float temperature = 5000.0f;
    /**
     * Tint passed to WhiteBalanceParam. It starts at 0, which matches slider position 100 through
     * progress - 100.
     */
    private float tint = 0.0f;

    /**
     * Last slider position (0 to 200) for each tab, restored by onTabSelected. When both are 100,
     * nothing has changed and Apply stays disabled.
     */
    private int temperatureProgress;
    private int tintProgress;

    /**
     * Which value the shared slider edits. It is set by setupPanel and onTabSelected.
     */
    private WBMode mode;

    /**
     * One worker thread, so buffer reads started by renderAsync run one at a time in the order
     * they were submitted. It is shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    private SwipeTabBar tabBar;

    /**
     * Last white-balance setting built by updateSettings from a user drag. Apply copies it, so it
     * is only assigned once a drag has reached updateSettings while a viewer is set.
     */
    private DevelopSetting setting;

    private StatusManager statusManager;
    /**
     * Image id captured in setupPanel. The apply, render and save steps target this id, except
     * that renderEffect takes its base state from the current image.
     */
    private long statusId;

    private GPUImageViewer imageViewer;

    public enum WBMode {
        TEMPERATURE_MODE,
        TINT_MODE
    }

    /**
     * Shows the value label only while a finger is on the slider, and turns drags into temperature
     * or tint values.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(sliderValueText!=null){
                sliderValueText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if(sliderValueText!=null){
                sliderValueText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change the values. setProgress calls from setupPanel and
            // onTabSelected come in with fromUser false and leave the stored values untouched.
            if (fromUser) {
                int value;
                if (mode == WBMode.TEMPERATURE_MODE) {
                    // Maps 0..200 to 2000..8000. For example, progress 150 gives 150 * 30 + 2000 =
                    // 6500.
                    temperature = (float) progress * 30.0f + 2000.0f;
                    value = progress;
                    temperatureProgress = progress;
                } else {
                    // Maps 0..200 to -100..100. For example, progress 150 gives tint 50.
                    tint = (float) progress - 100.0f;
                    value = progress;
                    tintProgress = progress;
                }

                // In both modes the label shows the offset from center. For example, progress 40
                // shows -60.
                sliderValueText.setText(Integer.toString(value - 100));

                // Builds a new setting and asks the viewer to redraw with it (glNotifyChange
                // true), which gives the live preview.
                updateSettings(
                        false,
                        true
                );

                updateApplyButton();
            }
        }
    };

    @Override
    public void onTabSelected(View view, int position, Object extra) {

        int id = view.getId();
        // Restores this tab's own remembered position so the slider shows its value. Any other
        // view id leaves the mode unchanged.
        if (id == R.id.WbTemperature) {
            mode = WBMode.TEMPERATURE_MODE;
            setSliderProgress(temperatureProgress);
        } else if (id == R.id.WbTint) {
            mode = WBMode.TINT_MODE;
            setSliderProgress(tintProgress);
        }

    }

    @Override
    protected void onCompareStart() {
        // setOriginalShown(true) maps to strength 0.0, and onCompareEnd's false maps to 1.0.
        setOriginalShown(true);

    }

    @Override
    protected void onCompareEnd() {
        setOriginalShown(false);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        globals = Globals.getInstance();

        rootView = inflater.inflate(R.layout.panel_wb, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The panel is set up before the seek bar listener is bound, and the busy flag is cleared
        // only after both steps.
        setupPanel();
        bindSeekBarListener();
        resetBottomToolBar();

        StatusManager.getInstance().setBusy(false);
    }

    private void setupPanel() {
        setupControls(SliderMode.SLIDER_IN_EDIT_VIEW, ButtonMode.BTN_SHOW, ButtonMode.BTN_HIDE);

        // set panel title
        setupTopToolBar(this, R.string.common_WB_Blance);

        // show the temperature bar by default
        mode = WBMode.TEMPERATURE_MODE;

        // Both start at the center value 100, which maps to temperature 5000 and tint 0, the same
        // as the field defaults.
        temperatureProgress = 100;
        tintProgress = 100;

        // A range of 0..200 makes the center, 100, the neutral point for both mappings.
        seekBar.setMax(200);
        seekBar.setProgress(temperatureProgress);

        statusManager = StatusManager.getInstance();
        statusId = statusManager.getCurrentImageId();

        // Pushes the default develop setting so the preview starts unadjusted. This is skipped if
        // no viewer has been set yet.
        if (imageViewer != null) {
            updateSettings(true, false);
        }

        // Apply stays disabled until a drag moves a value off 100.
        this.setButtonEnabled(ButtonType.APPLY, false);

        tabBar = (SwipeTabBar) rootView.findViewById(R.id.WBOptionTabBar);
        tabBar.setOnTabChangeListener(this);
        tabBar.selectTab(0, false, true, null);
    }

    /**
     * Called from onDestroyView. It disables Apply and clears listeners before the viewer's
     * exporter is released.
     */
    private void releaseResources() {
        setButtonEnabled(ButtonType.APPLY, false);

        clearListeners();

        // After this, updateSettings and setOriginalShown do nothing because they check for a null
        // viewer.
        if (imageViewer != null) {
            imageViewer.releaseExporter();
            imageViewer = null;
        }
    }

    private void bindSeekBarListener() {
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        releaseResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Already queued buffer reads still finish, but the executor accepts no new tasks after
        // this.
        executor.shutdown();
    }

    @Override
    public void setToolBarListener(final ToolBarHost host) {
        // Works on a copy, so later drags cannot change the setting being applied. The waiting
        // cursor shown here is hidden in exitPanel.
        DevelopSetting setting = this.setting.copy();

        Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(Globals.getInstance().getEditViewActivity());

        // High-quality images take two stages: a full-size export first, then the buffer render
        // that renderEffect's success callback starts.
        if (StatusManager.getInstance().isHighQuality(statusId)) {
            applyEffect(setting);
        } else {
            renderAsync(setting);
        }
    }

    private void applyEffect(final DevelopSetting setting) {
        // Full strength (1.0), normal rotation and no extra function, the same parameters
        // renderAsync uses.
        EffectParam param = new EffectParam(
                setting,
                1.0,
                Rotation.NORMAL,
                false,
                false,
                EffectParam.ExtraFunc.None
        );

        // Renders at the viewer's higher source size instead of the preview size.
        renderEffect(
                imageViewer.getHigherSourceWidth(),
                imageViewer.getHigherSourceHeight(),
                param
        );
    }

    private void renderEffect(int width, int height, EffectParam param) {
        // The flag stays set unless exitPanel or refresh later clears it for a high-quality image.
        // If neither runs, it remains recorded.
        PreferenceHelper.markApplyLargePhotoFailed();
        imageViewer.exportBitmap(
                width,
                height,
                param,
                null,
                null,
                new GLViewEngine.Callback<Bitmap>() {
                    @Override
                    public void onSuccess(Object tag, Bitmap bitmap) {
                        // The bitmap is copied into a RenderResult and recycled at once. rr is
                        // then released on both branches below.
                        RenderResult rr = new RenderResult();
                        rr.initFromBitmap(bitmap);
                        bitmap.recycle();

                        // The new state copies the currently shown image's state but is stored
                        // under statusId with the exported width and height.
                        long largeParentId = StatusManager.getInstance().getCurrentImageId();
                        ImageState largeParentEntry = StatusManager.getInstance().getImageState(largeParentId);
                        if (largeParentEntry != null) {
                            ImageState statusEntry;
                            statusEntry = ImageState.builderFrom(largeParentEntry)
                                    .setImageId(statusId)
                                    .setWidth(rr.getWidth())
                                    .setHeight(rr.getHeight())
                                    .setPanel(StatusManager.Panel.PANEL_WB)
                                    .build();

                            com.renvivel.ycf.kernelctrl.status.SessionManager eStatus = StatusManager.getInstance().getEditState(statusId);
                            // Saves the full-size result into statusId's edit state before the
                            // second stage starts.
                            eStatus.saveState(statusEntry, rr);

                            rr.release();

                            // Continues with the same buffer render that non-high-quality images
                            // use, taking a fresh copy of the latest setting.
                            DevelopSetting setting = WBPanel.this.setting.copy();
                            renderAsync(setting);

                        } else {
                            rr.release();
                            exitPanel();
                        }
                    }

                    @Override public void onError(Object tag, String msg) {
                        exitPanel();
                    }

                }
        );
    }

    private void renderAsync(final DevelopSetting setting) {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(final Void... params) {
                // Runs on the one-thread executor. It reads statusId's buffer at scale 1.0, copies
                // it into a new ARGB_8888 bitmap and then releases the buffer.
                RenderResult currentResult = ViewEngine.getInstance().getImageBuffer(statusId, 1.0, null);

                Bitmap resultBitmap = BitmapUtils2.createBitmap(
                        (int) currentResult.getWidth(),
                        (int) currentResult.getHeight(),
                        Bitmap.Config.ARGB_8888
                );

                currentResult.copyToBitmap(resultBitmap);
                currentResult.release();

                return resultBitmap;
            }

            @Override
            protected void onPostExecute(final Bitmap smallBitmap) {
                // Back on the UI thread. The bitmap is handed to applyBitmapEffect, which recycles
                // it when the render finishes or fails.
                EffectParam param = new EffectParam(
                        setting,
                        1.0,
                        Rotation.NORMAL,
                        false,
                        false,
                        EffectParam.ExtraFunc.None
                );

                applyBitmapEffect(smallBitmap, param);
            }

        }.executeOnExecutor(executor);
    }

    private void applyBitmapEffect(final Bitmap source, EffectParam param) {
        final GLViewEngine engine = GLViewEngine.getInstance();
        engine.renderBitmap(
                source,
                param,
                null,
                null,
                new GLViewEngine.Callback<Bitmap>() {
                    @Override
                    public void onSuccess(Object tag, Bitmap bitmap) {
                        // The source bitmap is not needed once the engine returns a result. The
                        // error path recycles it too.
                        source.recycle();
                        final RenderResult rr = new RenderResult();
                        rr.initFromBitmap(bitmap);
                        bitmap.recycle();

                        // Reads statusId's current state as the base for the new one. If that
                        // state is missing, the result is released and the panel exits without
                        // saving.
                        ImageState statusEntry = StatusManager.getInstance().getImageState(statusId);
                        if (statusEntry != null) {
                            statusEntry = ImageState.builderFrom(statusEntry)
                                    .setImageId(statusId)
                                    .setWidth(rr.getWidth())
                                    .setHeight(rr.getHeight())
                                    .setPanel(StatusManager.Panel.PANEL_WB)
                                    .build();

                            // Every callback releases rr and exits, so the waiting cursor is
                            // hidden whatever the save outcome. Only success refreshes the status
                            // manager.
                            StatusManager.saveStatus(statusEntry, rr, new ActionCallback() {
                                @Override
                                public void onComplete() {
                                    rr.release();
                                    StatusManager.getInstance().refresh();

                                    exitPanel();
                                }

                                @Override
                                public void onError() {
                                    rr.release();
                                    exitPanel();
                                }

                                @Override public void onCancel() {
                                    rr.release();
                                    exitPanel();
                                }

                            });

                        } else {
                            rr.release();
                            exitPanel();
                        }

                    }

                    @Override public void onError(Object tag, String msg) {
                        source.recycle();
                        exitPanel();
                    }

                },
                null
        );
    }

    private void exitPanel() {
        // Without an activity nothing happens, so the toolbar, the waiting cursor and the apply
        // flag stay as they are.
        final EditViewActivity activity = Globals.getInstance().getEditViewActivity();
        if (activity != null) {
            // Toolbar and dialog changes are posted to the UI thread because exitPanel is called
            // from render and save callbacks.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WBPanel.this.updateToolBarState();
                    Globals.getInstance().getDialogUtils().hideFromContext(Globals.getInstance().getEditViewActivity());
                }
            });

            // Clears the flag set in renderEffect, but only for high-quality images, which are the
            // ones that go through renderEffect.
            if (StatusManager.getInstance().isHighQuality(statusId)) {
                PreferenceHelper.clearApplyLargePhotoFailed();
            }
        }
    }

    @Override
    public void refresh() {
        updateToolBarState();
        // Unlike exitPanel, this checks the current image id rather than statusId.
        boolean isHighQuality = StatusManager.getInstance().isHighQuality(StatusManager.getInstance().getCurrentImageId());
        if (isHighQuality) {
            PreferenceHelper.clearApplyLargePhotoFailed();
        }
    }

    public int getPanelWidth() {
        return Globals.getDimensionPixelSize(R.dimen.t100dp);
    }

    public void setImageViewer(GPUImageViewer imageViewer) {
        this.imageViewer = imageViewer;
    }

    /**
     * Ignored until a viewer is set and its image is ready. The strength applies to all effect
     * modes at once.
     */
    public void setOriginalShown(boolean originalShown) {
        if (imageViewer == null || !imageViewer.isImageReady()) {
            return;
        }

        imageViewer.setStrength(
                DevelopSetting.EffectMode.ALL,
                originalShown ? 0.0 : 1.0
        );
    }

    /**
     * With isDefault, an unadjusted default setting is pushed. Otherwise a white-balance-only
     * setting is built from temperature and tint. Without a viewer, both cases do nothing.
     */
    protected void updateSettings(boolean isDefault, boolean glNotifyChange) {
        if (imageViewer != null) {
            CmdSetting commonDS = new CmdSetting();
            CmdSetting globalDS = new CmdSetting();
            if (isDefault) {
                DevelopSetting setting = DevelopSetting.createDefault();
                setting.setVersion(6.0f);
                imageViewer.updateSetting(StatusManager.getInstance().getCurrentImageId(), setting, 1.0);
            } else {
                DevelopSetting setting = new DevelopSetting();
                setting.setVersion(6.0f);
                // Empty global and local command settings, so the only adjustment this setting
                // carries is the white-balance filter parameter.
                setting.put("global", globalDS);
                setting.put("local", commonDS);

                WhiteBalanceParam wbParam = new WhiteBalanceParam(temperature, tint);
                setting.mGPUImageFilterParams.put(
                        DevelopSetting.GPUImageFilterParamType.WhiteBalance,
                        wbParam
                );

                // Kept for apply, which copies it in setToolBarListener and in renderEffect's
                // callback.
                this.setting = setting;

                imageViewer.updateImageSetting(
                        StatusManager.getInstance().getCurrentImageId(),
                        setting,
                        1.0,
                        glNotifyChange
                );
            }
        }
    }

    /**
     * Apply is enabled when either slider is off center. For example, temperature at 120 with tint
     * at 100 enables it, and both back at 100 disables it.
     */
    private void updateApplyButton() {
        if (temperatureProgress == 100 && tintProgress == 100) {
            setButtonEnabled(ButtonType.APPLY, false);
        } else {
            setButtonEnabled(ButtonType.APPLY, true);
        }
    }

}
