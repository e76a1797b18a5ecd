/*
 * Runs the preset effect panel: a horizontal grid of presets from PresetDataSource, grouped by
 * category tabs, where a tap or fling picks a DevelopSetting that applyEffectAt pushes into the
 * GPUImageViewer preview at the slider's strength. The smart-focus menu splits the photo into
 * foreground and background regions, each with its own grid position, setting, strength and slider
 * progress, while ALL mode writes one preset into all three. On apply, setToolBarListener copies
 * the settings, renders them over the full image through GLViewEngine and saves a new image state
 * before finishRender closes the edit. setViewer must be called before onActivityCreated, and the
 * grid is filled once the preset parse started in onResume reaches onAllParsed.
 */
package com.renvivel.ycf.widgetpool.panel.effectpanel;

import com.renvivel.ycf.utility.BitmapUtils2;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torletro.clgpuimage.Rotation;
import com.google.common.base.Joiner;
import com.renvivel.ycf.ActionCallback;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.activity.ExtraDownloadActivity;
import com.renvivel.ycf.database.DatabaseHelper;
import com.renvivel.ycf.StyledDialogFragment;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.SmartFocusHelper;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DataEditCenter;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImageViewer;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.BitmapUtils;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.venus.VenusHelper;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import com.renvivel.ycf.widgetpool.common.DrawingView;
import com.renvivel.ycf.widgetpool.common.SwipeTabBar;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.renvivel.ycf.widgetpool.panel.ICameraPanel;
import com.renvivel.ycf.widgetpool.presetview.PresetFragment;
import com.renvivel.ycf.widgetpool.toolbar.BottomToolBar;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Also listens to StatusManager lock flags and refreshes, to category tab changes, and to the
 * preset pre-parse task, so these callbacks can arrive whenever the fragment is registered with
 * those sources.
 */
public class Effect extends BaseEffectFragment
        implements StatusManager.RefreshListener, StatusManager.FlagListener, SwipeTabBar.OnTabChangeListener, PreParsePresetSettingTask.OnAllParsedListener {
    /**
     * Supplies preset counts, settings, names, versions and tids per category and effect mode;
     * created in initViews and told the current effectMode whenever the mode changes.
     */
    private PresetDataSource dataSource;
    /**
     * Replaced with a new instance on every rebuildAdapter and null until the first rebuild;
     * setTouchEnabled, setToolBarListener, clearSelection and the click listeners use it directly,
     * so they assume the adapter has been built.
     */
    private EffectImageAdapter imageAdapter;
    /**
     * Injected through setViewer; initViews calls updateSettings on it at once, so it has to be
     * set before onActivityCreated runs.
     */
    private GPUImageViewer viewer;

    // Const
    private final int defaultIndex = 1, noneIndex = 0;
    /**
     * Looked up in initViews and set to null by releaseResources, so grid code that runs after
     * onDestroyView would dereference null.
     */
    private HorizontalGridView gridView;
    /**
     * Strengths in the 0..1 range the viewer takes; 0.65 matches the slider's starting progress of
     * 65 through toStrength, which divides by 100.
     */
    private double allStrength = 0.65f, foregroundStrength = 0.65f, backgroundStrength = 0.65f;
    /**
     * Slider positions remembered for each region so that refreshControls can put the seek bar
     * back when the user switches between foreground and background; ALL mode keeps no separate
     * progress.
     */
    private Integer foregroundProgress = 0, backgroundProgress = 0;
    /**
     * Image id captured once in initViews; every render, save and finishEdit call in this panel
     * uses it rather than asking StatusManager again.
     */
    private long statusId = 0;
    /**
     * allSetting stays null until applyEffectAt stores a preset, and setToolBarListener copies it,
     * so applying needs at least one selection first; the region settings start as defaults.
     */
    private DevelopSetting allSetting = null, foregroundSetting = DevelopSetting.createDefault(), backgroundSetting = DevelopSetting.createDefault();

    /**
     * A single worker thread, so background reads of the full image buffer queued by
     * renderInBackground run one at a time in submission order; onDestroy shuts it down.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    //SmartFocus
    private PresetFragment smartFocusFragment = null;
    private StatusManager statusManager;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; applyEffectAt and the applyEffectMode callbacks use it to get back onto
     * that thread.
     */
    private Handler mainHandler = new Handler();

    private View smartFocusPanel = null;
    private View foregroundBtn = null;
    private View backgroundBtn = null;
    private View editBtn = null;
    private View menuBtn = null;
    private View menuBackBtn = null;
    /**
     * Selects which settings, strength, progress and grid index the slider and grid edit: ALL
     * writes all three, FOREGROUND and BACKGROUND only their own region.
     */
    private DevelopSetting.EffectMode effectMode = DevelopSetting.EffectMode.ALL;
    /**
     * Grid positions last chosen in each mode, reset to defaultIndex in initViews and
     * releaseResources and restored into the adapter by refreshControls after a mode switch.
     */
    private int allIndex = -1;
    private int foregroundIndex = -1;
    private int backgroundIndex = -1;

    /**
     * Loaded in setSmartFocusFragment; their end listeners drive the menuStatus state changes and
     * clear busy, so starting them is what moves the smart-focus menu between states.
     */
    private Animation menuDisappearAnim = null, btnAppearAnim = null, btnDisappearAnim = null;
    private View editModeTextArea = null;
    private TextView editModeText = null;
    private Animation fadeInAnim = null, fadeOutAnim = null;
    private DrawingView drawingView = null;
    /**
     * When true, choosing a region or tapping edit first fetches the edit buffer (after a face
     * scan if the image's faceIndex is -2) and only then loads the mask; each successful fetch
     * sets it back to false.
     */
    private Boolean hasMask = false;
    /**
     * suppressIntro blocks the intro text in animateOverlays and the fade-in listener;
     * introVisible records that the intro text is being faded in, which the fade-out end listener
     * reads before hiding it.
     */
    private Boolean suppressIntro = false, introVisible = false;

    private EffectEditorFragment editorFragment = null;
    /**
     * Re-entry guard for the region and edit buttons: set on click and cleared by the animation
     * end listeners, the mask-load callback in switchMaskMode, the fetch error and cancel
     * callbacks and tabDismissListener.
     */
    private Boolean busy = false;
    /**
     * False until refreshAdapter has selected the default item once; onAllParsed reloads the data
     * while it is false, and refreshControls restores per-mode selections only when it is true.
     */
    private Boolean adapterReady = false;


    /**
     * Current category tab; category 0 has one extra leading grid slot, which rebuildAdapter,
     * getDefaultIndex and the item click handler all account for.
     */
    private int categoryIndex = 0;
    private SwipeTabBar categoryTabBar = null;
    /**
     * Toggled by switchMaskMode; MASK_EDITOR makes refresh hand the back action to the editor
     * fragment instead of resetting the panel.
     */
    private effectPanelMode panelMode = effectPanelMode.EFFECT;

    public enum effectPanelMode {EFFECT, MASK_EDITOR}

    /**
     * HIDE means the menu button is shown and the region panel hidden, DISPLAY means the panel is
     * shown, and GONE means the button is hidden; btnAppearAnim's end listener turns GONE back
     * into HIDE.
     */
    private smartFocusMenuStatus menuStatus = smartFocusMenuStatus.HIDE;

    public enum smartFocusMenuStatus {HIDE, DISPLAY, GONE}

    /**
     * Fragments are re-created through a public no-argument constructor, so all collaborators
     * arrive later through setViewer, setEditorFragment and setSmartFocusFragment.
     */
    public Effect() {
    }

    /**
     * Kept so refresh can call onBack on the mask editor while panelMode is MASK_EDITOR.
     */
    public void setEditorFragment(EffectEditorFragment editorFragment) {
        this.editorFragment = editorFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        globals = Globals.getInstance();
        // Only inflates; every view lookup waits for initViews in onActivityCreated, once the base
        // class fields and the viewer exist.
        rootView = inflater.inflate(R.layout.panel_effect, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews and bindListeners use the viewer and the base slider views, so setViewer and
        // setupControls must have run before them.
        Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList()));
        initViews();
        bindListeners();

        super.onActivityCreated(savedInstanceState);
        // Runs after the base class so the toolbar reset is not undone by the base setup.
        resetBottomToolBar();

    }

    @Override
    public void onResume() {
        Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList()));
        super.onResume();
        // Registering here and clearing the listener in onPause keeps parse results from reaching
        // a paused fragment; the completion callback leads to onAllParsed, which builds the grid
        // and hides the waiting cursor shown in initViews.
        PreParsePresetSettingTask.getInstance().setListener(this);
        PreParsePresetSettingTask.getInstance().preParseAll(EffectUtility.EffectMode.Edit, new PreParsePresetSettingTask.ParseAllPresetCallback() {
            @Override
            public void onComplete() {
                onAllParsed();
            }
        });
        // Redraws existing items on return, for example after the download screen, before the
        // parse result possibly rebuilds the adapter.
        if (imageAdapter != null)
            imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Falls back to finding the toolbar fragment by id when the base class has not set it;
        // with no fragment manager it stays null.
        if (bottomToolBar == null) {
            FragmentManager fmng = getFragmentManager();
            if (fmng != null)
                bottomToolBar = (BottomToolBar) fmng.findFragmentById(R.id.bottomToolBar);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PreParsePresetSettingTask.getInstance().setListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are unbound first because releaseResources sets gridView to null and
        // unbindListeners still needs it.
        unbindListeners();
        releaseResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets a queued buffer read finish but rejects new tasks, so renderInBackground
        // must not be reached after this point.
        executor.shutdown();
    }

    public void initViews() {
        // Configures the base class slider and buttons for the edit view; the seekBar, sliderPanel
        // and sliderValueText used below come from this call.
        setupControls(BaseEffectFragment.SliderMode.SLIDER_IN_EDIT_VIEW, BaseEffectFragment.ButtonMode.BTN_SHOW, BaseEffectFragment.ButtonMode.BTN_HIDE);

        setupTopToolBar(this, R.string.bottomToolBar_preset);

        statusManager = StatusManager.getInstance();
        statusId = statusManager.getCurrentImageId();
        // Starts the preview from default settings at strength 0.65 for every region, matching the
        // slider value set just below.
        viewer.updateSettings(statusManager.getCurrentImageId(),
                DevelopSetting.createDefault(),
                DevelopSetting.createDefault(),
                DevelopSetting.createDefault(),
                0.65f,
                0.65f,
                0.65f,
                GLViewEngine.EffectParam.ExtraFunc.None);
        // The slider stays hidden until a preset other than the category default is chosen;
        // selectItem shows it again.
        sliderPanel.setVisibility(View.GONE);
        sliderValueText.setText(Integer.toString(65));
        seekBar.setProgress(65);

        gridView = (HorizontalGridView) rootView.findViewById(R.id.effectGridArea);
        // Apply stays disabled until selectItem finds a non-default choice.
        setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, false);

        dataSource = new PresetDataSource(gridView.getContext());
        dataSource.setEffectMode(effectMode);
        // Kept up until onAllParsed, or viewerCallback.onSourceReady when the image was not ready
        // yet, hides it.
        Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(getActivity());
        // Forces the next refreshAdapter to select the category default before marking the adapter
        // ready.
        adapterReady = false;
        categoryTabBar = (SwipeTabBar) rootView.findViewById(R.id.effectCategoryTabBar);
        categoryTabBar.setOnTabChangeListener(this);

        // The smart-focus helper is given this panel and started here, and both are undone in
        // releaseResources.
        Globals.getInstance().getSmartFocusHelper().setEffect(this);
        Globals.getInstance().getSmartFocusHelper().start();

        allIndex = defaultIndex;
        foregroundIndex = defaultIndex;
        backgroundIndex = defaultIndex;
        introVisible = false;
        foregroundProgress = 0;
        backgroundProgress = 0;
    }

    private void rebuildAdapter() {
        List<Object> presets = new ArrayList<Object>();
        // Arrays.asList over a new String array yields that many null entries, so the adapter gets
        // only a count: for example 12 presets in category 0 give 13 slots (the leading download
        // slot plus 12), while 5 presets in category 2 give 5.
        if (dataSource != null)
            presets.addAll(Arrays.asList(new String[(categoryIndex == 0 ? 1 : 0) + dataSource.getPresetCount(effectMode, categoryIndex)]));

        // Taken before the adapter is replaced so the same preset can be found again in the new
        // adapter by its tid.
        EffectImageAdapter.ItemState snapshot = imageAdapter != null ? imageAdapter.getSelectedItem() : null;

        imageAdapter = new EffectImageAdapter(gridView.getContext(), presets, dataSource, downloadClickListener, categoryIndex);

        if (snapshot != null) {
            int index = -1;
            // The search walks grid positions from 1, maps each through toDataPosition and
            // compares the preset tid with the snapshot key, stopping at the first match.
            for (int i = defaultIndex; i < imageAdapter.getCount(); i++) {
                int presetIndex = imageAdapter.toDataPosition(i);
                if (dataSource.getPresetInfo(categoryIndex, presetIndex).tid == snapshot.key) {
                    index = i;
                    break;
                }
            }
            // With no match the new adapter keeps whatever selection it starts with.
            if (index != -1)
                imageAdapter.setSelectedPosition(index);
        }
    }

    /**
     * Rebuilds the adapter, selects the category default only on the first call after initViews,
     * then attaches the adapter to the grid.
     */
    private void refreshAdapter() {
        rebuildAdapter();

        if (!adapterReady) {
            imageAdapter.setSelectedPosition(getDefaultIndex());
            adapterReady = true;
        }

        gridView.setAdapter(imageAdapter);
    }

    /**
     * Reloads presets from storage, for example after downloads change, before rebuilding the
     * grid.
     */
    public void reloadData() {
        if (dataSource != null) {
            dataSource.reload();
        }
        refreshAdapter();
    }

    public void bindListeners() {
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(longClickListener);

        // The casts pick the listener-typed overloads; both registrations are undone in
        // unbindListeners.
        StatusManager.getInstance().addFlagListener((StatusManager.FlagListener) this);
        StatusManager.getInstance().addRefreshListener((StatusManager.RefreshListener) this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Hides the value label again and restores grid and item touch, which
                // onStartTrackingTouch turned off for the duration of the drag.
                if (sliderValueText != null) {
                    sliderValueText.setVisibility(View.GONE);
                }
                setTouchEnabled(true);
                gridView.setEnabled(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Disabling touch and the grid keeps a preset change from replacing the settings
                // mid-drag; overlays fade out so they do not cover the preview.
                setTouchEnabled(false);
                gridView.setEnabled(false);
                animateOverlays(false);
                if (sliderValueText != null) {
                    sliderValueText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the strengths; programmatic setProgress calls from
                // selectItem and refreshControls just update the label below.
                if (fromUser) {
                    // For example progress 40 becomes strength 0.4, sent to the viewer with the
                    // other two strengths unchanged.
                    final double nextStrength = toStrength(progress);
                    Log.d("BC_LOG", "onProgressChanged:" + progress + " strength:" + nextStrength);
                    if (effectMode == DevelopSetting.EffectMode.FOREGROUND) {
                        viewer.updateStrength(effectMode, allStrength, nextStrength, backgroundStrength);
                        foregroundStrength = nextStrength;
                        foregroundProgress = progress;
                    } else if (effectMode == DevelopSetting.EffectMode.BACKGROUND) {
                        viewer.updateStrength(effectMode, allStrength, foregroundStrength, nextStrength);
                        backgroundStrength = nextStrength;
                        backgroundProgress = progress;
                    } else {
                        viewer.updateStrength(effectMode, nextStrength, foregroundStrength, backgroundStrength);
                        allStrength = nextStrength;
                        foregroundStrength = nextStrength;
                        foregroundProgress = progress;
                        backgroundStrength = nextStrength;
                        backgroundProgress = progress;
                    }
                }

                sliderValueText.setText(Integer.toString(progress));
            }

        });

    }

    @Override
    protected void onCompareStart() {
        if (viewer != null) {
            if (effectMode == DevelopSetting.EffectMode.FOREGROUND) {
                viewer.updateStrength(effectMode, allStrength, 0, backgroundStrength);
            } else if (effectMode == DevelopSetting.EffectMode.BACKGROUND) {
                viewer.updateStrength(effectMode, allStrength, foregroundStrength, 0);
            } else {
                viewer.updateStrength(effectMode, 0, 0, 0);
            }
            // A touch listener that returns true consumes every seek-bar touch, so the slider
            // cannot move while comparing; onCompareEnd removes it.
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            setTouchEnabled(false);
            animateOverlays(false);
        }
    }

    @Override
    protected void onCompareEnd() {
        if (viewer != null) {
            viewer.updateStrength(effectMode, allStrength, foregroundStrength, backgroundStrength);
            seekBar.setOnTouchListener(null);
            setTouchEnabled(true);
        }
    }

    /**
     * Drops the view and animation references set in setSmartFocusFragment, stops the smart-focus
     * helper, resets the GL engine and the viewer to default settings, and cancels pending preset
     * parses.
     */
    public void releaseResources() {
        setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, false);

        clearListeners();
        if (imageAdapter != null)
            imageAdapter.releaseDataSource();

        // SmartFocus
        smartFocusFragment = null;
        allIndex = defaultIndex;
        foregroundIndex = defaultIndex;
        backgroundIndex = defaultIndex;
        menuBtn = null;
        menuBackBtn = null;
        menuDisappearAnim = null;
        smartFocusPanel = null;
        btnAppearAnim = null;
        editModeTextArea = null;
        editModeText = null;
        drawingView = null;
        fadeInAnim = null;
        fadeOutAnim = null;
        btnDisappearAnim = null;
        gridView = null;

        // The cast picks the setEffect overload that takes this panel type when passing null.
        Globals.getInstance().getSmartFocusHelper().setEffect((Effect) null);
        Globals.getInstance().getSmartFocusHelper().stop();
        GLViewEngine.getInstance().reset();
        if (viewer != null) {
            viewer.clearEffect();
            viewer.setSettings(DevelopSetting.createDefault().copy(), DevelopSetting.createDefault().copy());
        }
        PreParsePresetSettingTask.getInstance().cancelAll();
    }

    /**
     * Needs gridView, so it has to run before releaseResources clears it; also clears the
     * thumbnail cache and the viewer callback that onAllParsed may have added.
     */
    public void unbindListeners() {
        gridView.setOnItemClickListener(null);
        StatusManager.getInstance().removeFlagListener((StatusManager.FlagListener) this);
        StatusManager.getInstance().removeRefreshListener((StatusManager.RefreshListener) this);

        if (foregroundBtn != null)
            foregroundBtn.setOnClickListener(null);
        if (backgroundBtn != null)
            backgroundBtn.setOnClickListener(null);
        if (editBtn != null) editBtn.setOnClickListener(null);
        if (menuBtn != null) menuBtn.setOnClickListener(null);
        if (menuBackBtn != null) {
            menuBackBtn.setOnClickListener(null);
        }
        if (categoryTabBar != null) {
            categoryTabBar.setOnTabChangeListener(null);
        }

        if (imageAdapter != null)
            imageAdapter.clearThumbnailCache();

        if (viewer != null) {
            viewer.removeListener(viewerCallback);
        }
    }

    @Override
    public void setToolBarListener(ToolBarHost toolBarHost) {
        // Apply entry point: reads the selection and slider position only for the log line, then
        // renders the current settings.
        final EffectImageAdapter.ItemState snapshot = imageAdapter.getSelectedItem();
        String presetGuid = dataSource.getPresetGuid(snapshot, categoryIndex);
        int brightness = seekBar.getProgress();

        final String presetName = dataSource.getPresetName(snapshot, true, categoryIndex);
        Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("guid:", presetGuid, ", progress:", brightness, ", presetDefaultName:", presetName)));

        // allSetting must be non-null here, which holds once applyEffectAt has stored any preset;
        // the copies are what the first render pass uses.
        DevelopSetting allDevelopSetting = allSetting.copy();
        DevelopSetting foregroundDevelopSetting = foregroundSetting.copy();
        DevelopSetting backgroundDevelopSetting = backgroundSetting.copy();

        // The waiting cursor stays up until finishRender hides it on every success, error and
        // cancel path.
        globals.getDialogUtils().showDefaultWaitingCursor(Globals.getInstance().getEditViewActivity());

        // High-quality images first get a pass at the viewer's higher source size through
        // renderSettings, which then starts the full-size pass; other images go straight to the
        // full-size pass.
        if (StatusManager.getInstance().isHighQuality(statusId)) {
            renderSettings(allDevelopSetting, foregroundDevelopSetting, backgroundDevelopSetting);
        } else {
            renderInBackground(allDevelopSetting, foregroundDevelopSetting, backgroundDevelopSetting);
        }
    }

    /**
     * Wraps each setting with its current strength, normal rotation and no extra function, then
     * exports at the viewer's higher source size.
     */
    private void renderSettings(DevelopSetting all, DevelopSetting fore, DevelopSetting back) {
        GLViewEngine.EffectParam allParam = new GLViewEngine.EffectParam(all, allStrength, Rotation.NORMAL, false, false, GLViewEngine.EffectParam.ExtraFunc.None);
        GLViewEngine.EffectParam foreParam = new GLViewEngine.EffectParam(fore, foregroundStrength, Rotation.NORMAL, false, false, GLViewEngine.EffectParam.ExtraFunc.None);
        GLViewEngine.EffectParam backParam = new GLViewEngine.EffectParam(back, backgroundStrength, Rotation.NORMAL, false, false, GLViewEngine.EffectParam.ExtraFunc.None);
        renderViewer(viewer.getHigherSourceWidth(), viewer.getHigherSourceHeight(), allParam, foreParam, backParam);
    }

    private void renderViewer(int w, int h, GLViewEngine.EffectParam allParam, GLViewEngine.EffectParam foreParam, GLViewEngine.EffectParam backParam) {
        // The flag is set before the export; finishRender clears it again for high-quality images.
        PreferenceHelper.markApplyLargePhotoFailed();

        viewer.exportBitmap(w, h, allParam, foreParam, backParam, new GLViewEngine.Callback<Bitmap>() {
            @Override
            public void onSuccess(Object userdata, Bitmap bm) {
                RenderResult result = new RenderResult();
                result.attachBitmap(bm);

                ImageState status = StatusManager.getInstance().getImageState(statusId);
                if (status != null) {
                    ImageState newEntry = ImageState.builderFrom(status).setImageId(statusId).setWidth(result.getWidth()).setHeight(result.getHeight()).setPanel(StatusManager.Panel.PANEL_EFFECT).build();
                    StatusManager.getInstance().getEditState(statusId).saveState(newEntry, result);
                    result.release();
                    // The full-size pass reads the settings fields again at this point, not the
                    // copies taken in setToolBarListener.
                    DevelopSetting allDevelopSetting = allSetting.copy();
                    DevelopSetting foregroundDevelopSetting = foregroundSetting.copy();
                    DevelopSetting backgroundDevelopSetting = backgroundSetting.copy();
                    renderInBackground(allDevelopSetting, foregroundDevelopSetting, backgroundDevelopSetting);
                } else {
                    result.release();
                    finishRender();
                }
            }

            @Override
            public void onError(Object userdata, String msg) {
                // Export errors end the edit through finishRender so the waiting cursor is still
                // hidden.
                Log.d("BC_LOG", "IGLViewEngineCallback onCancel. msg=" + msg);
                finishRender();
            }
        });
    }

    /**
     * Reads the full image buffer at scale 1.0 on the single-thread executor, then renders it on
     * the main thread in onPostExecute with the settings passed in and the strengths read at that
     * moment.
     */
    private void renderInBackground(final DevelopSetting all, final DevelopSetting fore, final DevelopSetting back) {
        AsyncTask<Void, Void, Bitmap> async = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                RenderResult result = ViewEngine.getInstance().getImageBuffer(statusId, 1.0, null);
                // Copies the buffer into a fresh ARGB_8888 bitmap so the buffer can be released
                // before returning; the bitmap is recycled in renderBitmap.
                Bitmap bm = BitmapUtils2.createBitmap((int) result.getWidth(), (int) result.getHeight(), Bitmap.Config.ARGB_8888);
                result.copyToBitmap(bm);
                result.release();
                return bm;

            }

            protected void onPostExecute(Bitmap result) {
                // onPostExecute runs on the main thread, so the strength fields read here reflect
                // any slider change made while the buffer was being read.
                GLViewEngine.EffectParam allParam = new GLViewEngine.EffectParam(all, allStrength, Rotation.NORMAL, false, false, GLViewEngine.EffectParam.ExtraFunc.None);
                GLViewEngine.EffectParam foreParam = new GLViewEngine.EffectParam(fore, foregroundStrength, Rotation.NORMAL, false, false, GLViewEngine.EffectParam.ExtraFunc.None);
                GLViewEngine.EffectParam backParam = new GLViewEngine.EffectParam(back, backgroundStrength, Rotation.NORMAL, false, false, GLViewEngine.EffectParam.ExtraFunc.None);
                renderBitmap(result, allParam, foreParam, backParam);
                return;
            }
        };
        async.executeOnExecutor(executor);
    }

    /**
     * The source bitmap is recycled once the GL engine reports back on either path; a null result
     * ends the edit without saving.
     */
    private void renderBitmap(final Bitmap bitmap, GLViewEngine.EffectParam allParam, GLViewEngine.EffectParam foreParam, GLViewEngine.EffectParam backParam) {
        GLViewEngine.getInstance().renderBitmap(bitmap, allParam, foreParam, backParam, new GLViewEngine.Callback<Bitmap>() {
            @Override
            public void onSuccess(Object userdata, Bitmap bm) {
                bitmap.recycle();
                if (bm == null) {
                    finishRender();
                } else {
                    // The result is released in every branch, including each of the save
                    // callback's three outcomes, before finishRender runs.
                    final RenderResult result = new RenderResult();
                    result.attachBitmap(bm);

                    ImageState status = StatusManager.getInstance().getImageState(statusId);
                    if (status != null) {
                        ImageState newEntry = ImageState.builderFrom(status).setImageId(statusId).setWidth(result.getWidth()).setHeight(result.getHeight()).setPanel(StatusManager.Panel.PANEL_EFFECT).build();
                        ActionCallback callback = new ActionCallback() {

                            @Override
                            public void onComplete() {
                                result.release();
                                // Only a completed save notifies StatusManager listeners; error
                                // and cancel just end the edit.
                                StatusManager.getInstance().dispatchNotify();
                                finishRender();
                            }

                            @Override
                            public void onError() {
                                Log.d("BC_LOG", "IAsyncTaskCallback error");
                                result.release();
                                finishRender();
                            }

                            @Override
                            public void onCancel() {
                                Log.d("BC_LOG", "IAsyncTaskCallback cancel");
                                result.release();
                                finishRender();
                            }
                        };

                        // Saved asynchronously; the callback, not this method, decides when the
                        // edit ends.
                        StatusManager.saveStatus(newEntry, result, callback);
                    } else {
                        result.release();
                        finishRender();
                    }
                }
            }

            @Override
            public void onError(Object userdata, String msg) {
                Log.d("BC_LOG", "IGLViewEngineCallback onCancel. msg=" + msg);
                bitmap.recycle();
                finishRender();
            }
        }, null);
    }

    /**
     * May be called from GL or save callbacks off the main thread, so the edit close, toolbar
     * update and cursor hide are posted to the activity's UI thread.
     */
    private void finishRender() {
        Globals.getInstance().getEditViewActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DataEditCenter.getInstance().finishEdit(statusId);
                updateToolBarState();
                Globals.getInstance().getDialogUtils().hideFromContext(Globals.getInstance().getEditViewActivity());
            }
        });
        // markRenderEnd pairs with markRenderStart in renderViewer, which only runs when a preview
        // render is needed. The same condition guards it here and in refresh.
        if (StatusManager.getInstance().isHighQuality(statusId)) {
            PreferenceHelper.clearApplyLargePhotoFailed();
        }
    }

    @Override
    public void refresh() {
        // While the mask editor is open, refresh only tells the editor to go back; otherwise it
        // hides the overlays, cancels parsing and updates the toolbar.
        if (editorFragment != null && panelMode == effectPanelMode.MASK_EDITOR) {
            editorFragment.onBack();
        } else {
            if (editModeTextArea != null && editModeTextArea.getVisibility() == View.VISIBLE)
                editModeTextArea.setVisibility(View.INVISIBLE);
            if (drawingView != null && drawingView.getVisibility() == View.VISIBLE)
                drawingView.setVisibility(View.INVISIBLE);
            PreParsePresetSettingTask.getInstance().cancelAll();
            updateToolBarState();
            if (StatusManager.getInstance().isHighQuality(statusId)) {
                PreferenceHelper.clearApplyLargePhotoFailed();
            }
        }

    }

    /**
     * view may be null when the item is off screen or findChildView found nothing; the adapter
     * position and the effect are still set in that case.
     */
    private void selectItem(View view, int index) {
        if (view != null) {
            Object obj = view.getTag();
            if (obj != null) {
                EffectImageAdapter.ItemTag tag = (EffectImageAdapter.ItemTag) obj;

                // Tapping a preset clears its new marker in the data source and on its view.
                dataSource.setNew(categoryIndex, tag.position, false);
                ((EffectImageView) view).setNewIconVisible(false);
            }

            clearSelection();
            imageAdapter.setSelectedPosition(index);
            ((EffectImageView) view).setEffectImageChecked(true);
        }
        imageAdapter.setSelectedPosition(index);
        // Applies the preset with the strength reset to 0.65.
        applyEffectAt(index, true);

        // Apply enablement: any non-default pick enables it; the default disables it in ALL mode,
        // and in a region it stays enabled if the other region has a non-default pick, for example
        // foregroundIndex 3 while choosing the background default in category 0.
        Boolean enable = false;
        if (index == getDefaultIndex()) {
            if (effectMode == DevelopSetting.EffectMode.ALL) {
                enable = false;
            } else if (effectMode == DevelopSetting.EffectMode.FOREGROUND) {
                enable = backgroundIndex != getDefaultIndex();
            } else {
                enable = foregroundIndex != getDefaultIndex();
            }
        } else {
            enable = true;
        }
        setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, enable);

        // Each new pick restarts the slider at 65, and the region's stored progress is taken from
        // the seek bar so refreshControls later restores it.
        setSliderProgress(65);
        if (effectMode == DevelopSetting.EffectMode.FOREGROUND) {
            foregroundProgress = seekBar.getProgress();
        } else if (effectMode == DevelopSetting.EffectMode.BACKGROUND) {
            backgroundProgress = seekBar.getProgress();
        }

        sliderPanel.setVisibility((index == getDefaultIndex()) ? View.GONE : View.VISIBLE);

        // Remembers the pick for the current mode so switching modes can restore it.
        if (effectMode == DevelopSetting.EffectMode.ALL)
            allIndex = index;
        else if (effectMode == DevelopSetting.EffectMode.FOREGROUND)
            foregroundIndex = index;
        else
            backgroundIndex = index;
    }

    /**
     * Grid children hold only the visible items, so child i stands for adapter position
     * firstVisible + i; for example with the first visible at 4, child 2 is position 6.
     */
    private void updateCheckedItem(int checkedIndex) {
        int firstVisible = gridView.getFirstVisiblePosition();
        int count = gridView.getChildCount();

        for (int i = 0; i < count; ++i) {
            EffectImageView imageView = (EffectImageView) gridView.getChildAt(i);

            if (firstVisible + i == checkedIndex)
                imageView.setEffectImageChecked(true);
            else
                imageView.setEffectImageChecked(false);
        }
    }

    private void applyEffectAt(int index, boolean resetStrength) {
        // Grid positions are mapped to data indexes, which differ from grid positions in category
        // 0 because of its leading slot.
        int presetId = imageAdapter.toDataPosition(index);
        // Without a setting the method returns before touching any field, so the previous effect
        // stays on screen.
        if (dataSource.hasDevelopSetting(categoryIndex, presetId) == false) {
            Log.d("BC_LOG", "develop setting is null");
            return;
        }

        DevelopSetting panelSetting = dataSource.getDevelopSetting(categoryIndex, presetId);
        if (presetId != noneIndex) {
            // Presets whose version is above 6.00 trigger a message asking for an app update, but
            // are still applied below.
            if (dataSource.getPresetVersion(categoryIndex, presetId) > 6.00f) {
                showUpdateAppMessage();
            }
        }

        // The mode is written into the shared preset setting object, so the viewer knows which
        // region it belongs to.
        panelSetting.mEffectMode = effectMode;

        // A region pick also replaces allSetting but leaves the other region's setting alone; ALL
        // mode writes the same object into all three.
        if (effectMode == DevelopSetting.EffectMode.FOREGROUND) {
            allSetting = panelSetting;
            foregroundSetting = panelSetting;
            // resetStrength is false when switchMaskMode restores a pick, so the user's strength
            // for that region survives the mask change.
            if (resetStrength) foregroundStrength = 0.65f;
        } else if (effectMode == DevelopSetting.EffectMode.BACKGROUND) {
            allSetting = panelSetting;
            backgroundSetting = panelSetting;
            if (resetStrength) backgroundStrength = 0.65f;
        } else {
            if (resetStrength) allStrength = 0.65f;
            allSetting = panelSetting;
            foregroundSetting = panelSetting;
            backgroundSetting = panelSetting;
        }

        Log.d("BC_LOG", "updateViewer");

        if (viewer != null) {
            // Posted so the viewer update runs on the handler's thread; the runnable reads the
            // fields when it runs and passes copies, so later edits to the preset objects do not
            // reach the viewer.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    viewer.updateSettings(statusId,
                            allSetting.copy(),
                            foregroundSetting.copy(),
                            backgroundSetting.copy(),
                            allStrength,
                            foregroundStrength,
                            backgroundStrength,
                            GLViewEngine.EffectParam.ExtraFunc.None);
                }
            });
        }
    }

    /**
     * In delete mode only downloaded presets show a delete icon and thumbnails are dimmed; only
     * the visible children are updated here, the rest follow the adapter's downloadEnabled flag.
     */
    private void setDownloadMode(boolean isDownloadMode) {
        imageAdapter.downloadEnabled = isDownloadMode;
        setMaskVisible(isDownloadMode);

        for (int i = 0; i < gridView.getChildCount(); ++i) {
            EffectImageView imageView = (EffectImageView) gridView.getChildAt(i);
            if (isDownloadMode) {
                EffectImageAdapter.ItemTag tag = (EffectImageAdapter.ItemTag) imageView.getTag();
                imageView.setDeleteIconVisible(tag.state.type == EffectImageAdapter.PresetGridItemType.Download);
            } else {
                imageView.setDeleteIconVisible(false);
            }
            imageView.setThumbnailEnabled(!isDownloadMode);
        }
    }

    /**
     * Unchecks every visible item and leaves the adapter with no selected item and position -1.
     */
    private void clearSelection() {
        for (int i = 0; i < gridView.getChildCount(); ++i) {
            EffectImageView imageView = (EffectImageView) gridView.getChildAt(i);
            imageView.setEffectImageChecked(false);
        }

        imageAdapter.setSelectedItem(null);
        imageAdapter.setSelectedPosition(-1);
    }

    @Override
    public void onFlag(boolean isLock) {
        if (isLock) {
            setTouchEnabled(false);
        } else {
            setTouchEnabled(true);
        }
    }

    /**
     * When disabling, any item still drawn as pressed is released so no item is left highlighted.
     */
    private void setTouchEnabled(boolean isTouchEnabled)//For UX
    {
        imageAdapter.enabled = isTouchEnabled;
        if (!isTouchEnabled) {
            for (int i = 0; i < gridView.getChildCount(); ++i) {
                EffectImageView imageView = (EffectImageView) gridView.getChildAt(i);
                if (imageView.isPressed())
                    imageView.setPressed(false);
            }
        }

    }

    public void setViewer(GPUImageViewer viewer) {
        Log.d("BC_LOG", "setCurrentView");
        this.viewer = viewer;
    }

    /**
     * Showing fades in the intro text only if the intro preference is set and not suppressed, and
     * always fades in the drawing view; hiding fades out only what is visible and clears
     * suppressIntro.
     */
    private void animateOverlays(Boolean visible) {
        if (editModeTextArea != null) {
            if (visible) {
                if (PreferenceHelper.getBoolean("HAS_SHOWN_INTRO_EFFECT_EDITOR", false) && !suppressIntro && editModeTextArea != null) {
                    introVisible = true;
                    editModeTextArea.startAnimation(fadeInAnim);
                }
            } else {
                if (editModeTextArea.getVisibility() == View.VISIBLE) {
                    introVisible = false;
                    editModeTextArea.startAnimation(fadeOutAnim);
                }
            }
        }
        if (drawingView != null) {
            if (visible)
                drawingView.startAnimation(fadeInAnim);
            else if (drawingView.getVisibility() == View.VISIBLE)
                drawingView.startAnimation(fadeOutAnim);

        }
        if (!visible) suppressIntro = false;
    }

    /**
     * Re-syncs the controls after a mode change: restores the region's slider progress, pushes the
     * mode into the settings, smart-focus helper and data source, and when isDownload is true
     * rebuilds the grid for the new mode.
     */
    private void refreshControls(Boolean isDownload) {
        // In ALL mode the seek bar is left where it is.
        if (seekBar != null) {
            if (effectMode == DevelopSetting.EffectMode.FOREGROUND)
                seekBar.setProgress(foregroundProgress);
            else if (effectMode == DevelopSetting.EffectMode.BACKGROUND)
                seekBar.setProgress(backgroundProgress);
        }
        if (allSetting != null && foregroundSetting != null && backgroundSetting != null) {
            allSetting.mEffectMode = effectMode;
            foregroundSetting.mEffectMode = effectMode;
            backgroundSetting.mEffectMode = effectMode;
        }

        updateEditButton();

        Globals.getInstance().getSmartFocusHelper().setEffectMode(effectMode);
        dataSource.setEffectMode(effectMode);

        if (isDownload) {
            rebuildAdapter();

            gridView.setAdapter(imageAdapter);

            // Selection is restored only after the first default selection; the checked view is
            // the position minus the first visible position, and it is null when the item is
            // scrolled out of view.
            if (adapterReady) {
                clearSelection();

                if (effectMode == DevelopSetting.EffectMode.FOREGROUND) {
                    imageAdapter.setSelectedPosition(foregroundIndex);
                    gridView.scrollToPosition(foregroundIndex);
                    EffectImageView effectImageView = (EffectImageView) gridView.getChildAt(foregroundIndex - gridView.getFirstVisiblePosition());
                    if (effectImageView != null) effectImageView.setEffectImageChecked(true);
                } else if (effectMode == DevelopSetting.EffectMode.BACKGROUND) {
                    imageAdapter.setSelectedPosition(backgroundIndex);
                    gridView.scrollToPosition(backgroundIndex);
                    EffectImageView effectImageView = (EffectImageView) gridView.getChildAt(backgroundIndex - gridView.getFirstVisiblePosition());
                    if (effectImageView != null) effectImageView.setEffectImageChecked(true);
                } else {
                    imageAdapter.setSelectedPosition(allIndex);
                    gridView.scrollToPosition(allIndex);
                    EffectImageView effectImageView = (EffectImageView) gridView.getChildAt(allIndex - gridView.getFirstVisiblePosition());
                    if (effectImageView != null) effectImageView.setEffectImageChecked(true);
                }
            }
        }
    }

    /**
     * Leaves smart focus: if a region was active, every index, region setting, strength and
     * progress goes back to defaults and the default preset is applied.
     */
    private void resetToAll() {
        animateOverlays(false);

        Boolean reload = false;
        if (effectMode != DevelopSetting.EffectMode.ALL) {
            allIndex = getDefaultIndex();
            foregroundIndex = getDefaultIndex();
            backgroundIndex = getDefaultIndex();
            foregroundSetting = DevelopSetting.createDefault();
            backgroundSetting = DevelopSetting.createDefault();
            foregroundStrength = 0.65f;
            backgroundStrength = 0.65f;
            allStrength = 0.65f;
            foregroundProgress = 0;
            backgroundProgress = 0;

            // applyEffectAt runs while effectMode is still a region, so it writes allSetting and
            // that region's setting from the default preset; the other region already received
            // createDefault above.
            applyEffectAt(allIndex, true);
        }
        if (effectMode != DevelopSetting.EffectMode.ALL) {
            effectMode = DevelopSetting.EffectMode.ALL;
            // Switching back to ALL makes refreshControls rebuild the grid for ALL mode.
            reload = true;
        }
        if (foregroundBtn != null)
            foregroundBtn.setSelected(false);
        if (backgroundBtn != null)
            backgroundBtn.setSelected(false);

        // The slider is shown only when the ALL pick is not the category default.
        sliderPanel.setVisibility((allIndex == getDefaultIndex()) ? View.GONE : View.VISIBLE);
        refreshControls(reload);
    }

    //SmartFocus
    public void switchMaskMode(final SmartFocusHelper.editGetMaskMode mode) {
        // Without the edit activity nothing is toggled, so panelMode stays in step with what is on
        // screen.
        final Activity activity = Globals.getInstance().getEditViewActivity();
        if (activity != null) {
            Globals.getInstance().getDialogUtils().showWaitingCursor(activity, null, 10000);
        } else {
            return;
        }
        // Each call flips between the effect grid and the mask editor.
        panelMode = panelMode == effectPanelMode.EFFECT ? effectPanelMode.MASK_EDITOR : effectPanelMode.EFFECT;

        // Returning to the grid while the menu button is GONE replays its appear animation, whose
        // end listener sets HIDE again.
        if (panelMode == effectPanelMode.EFFECT && menuStatus == smartFocusMenuStatus.GONE)
            menuBtn.startAnimation(btnAppearAnim);

        // GET_ORI_MASK opens the mask editor fragment in the activity's editor area; any other
        // mode reapplies the region mode to the viewer and then restores the current mode's pick
        // without resetting its strength.
        Globals.getInstance().getSmartFocusHelper().loadMask(true, mode, new SmartFocusHelper.MaskCallback() {
            @Override
            public void onDone() {
                if (activity != null) {
                    if (mode == SmartFocusHelper.editGetMaskMode.GET_ORI_MASK) {
                        Globals.getInstance().getDialogUtils().hideFromContext(activity);
                        EffectEditorFragment editorFragment = new EffectEditorFragment();
                        View effectPanelEditorArea = activity.findViewById(R.id.effectPanelEditorArea);
                        if (effectPanelEditorArea == null) return;
                        effectPanelEditorArea.setVisibility(View.VISIBLE);
                        editorFragment.setEffectPanel(Effect.this);
                        FragmentTransaction ts = getFragmentManager().beginTransaction();
                        ts.add(R.id.effectPanelEditorArea, editorFragment);
                        ts.commit();
                    } else {
                        GLViewEngine.getInstance().reset();
                        viewer.applyEffectMode(effectMode, new OnCompleteListener() {
                            @Override
                            public void onComplete() {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The pick is restored only if the panel is still in
                                        // EFFECT mode when the viewer finishes.
                                        if (panelMode == effectPanelMode.EFFECT) {
                                            int previousIndex = getDefaultIndex();
                                            if (effectMode == DevelopSetting.EffectMode.ALL)
                                                previousIndex = allIndex;
                                            else if (effectMode == DevelopSetting.EffectMode.FOREGROUND)
                                                previousIndex = foregroundIndex;
                                            else
                                                previousIndex = backgroundIndex;
                                            applyEffectAt(previousIndex, false);
                                        }
                                        Globals.getInstance().getDialogUtils().hideFromContext(activity);
                                    }
                                });

                            }
                        }, allStrength, foregroundStrength, backgroundStrength, GLViewEngine.EffectParam.ExtraFunc.None);
                    }
                }
                // Clears the guard set by the edit button.
                busy = false;
            }
        });
        // The current panel is set right away, before the mask load finishes.
        if (panelMode == effectPanelMode.MASK_EDITOR)
            StatusManager.getInstance().setCurrentPanel(StatusManager.Panel.PANEL_EFFECT_EDIT);
        else if (panelMode == effectPanelMode.EFFECT)
            StatusManager.getInstance().setCurrentPanel(StatusManager.Panel.PANEL_EFFECT);

    }

    /**
     * Mask editing applies only to a region, so the edit button is disabled in ALL mode.
     */
    private void updateEditButton() {
        if (editBtn != null)
            editBtn.setEnabled(effectMode != DevelopSetting.EffectMode.ALL);
    }

    public void setSmartFocusFragment(PresetFragment fragment) {
        smartFocusFragment = fragment;
        if (smartFocusFragment != null) {
            // All smart-focus controls are looked up in the fragment's view, which must already
            // exist. The menu button starts shown, as HIDE has it, and the region panel starts
            // invisible.
            smartFocusPanel = smartFocusFragment.getView().findViewById(R.id.PresetViewSmartFocusSelectPanel);

            foregroundBtn = smartFocusFragment.getView().findViewById(R.id.PresetViewSmartFocusForgroundBtn);

            backgroundBtn = smartFocusFragment.getView().findViewById(R.id.PresetViewSmartFocusBackgroundBtn);

            editBtn = smartFocusFragment.getView().findViewById(R.id.PresetViewSmartFocusEditBtn);

            menuBtn = smartFocusFragment.getView().findViewById(R.id.PresetViewSmartFocusMenuBtn);

            menuBackBtn = smartFocusFragment.getView().findViewById(R.id.PresetViewSmartFocusMenuBackBtn);

            editModeTextArea = smartFocusFragment.getView().findViewById(R.id.PresetViewEditModeTextArea);

            editModeText = (TextView) smartFocusFragment.getView().findViewById(R.id.PresetViewEditModeText);

            drawingView = (DrawingView) smartFocusFragment.getView().findViewById(R.id.drawImage);

            if (editModeTextArea != null && editModeTextArea.getVisibility() == View.VISIBLE)
                editModeTextArea.setVisibility(View.INVISIBLE);
            if (drawingView != null && drawingView.getVisibility() == View.VISIBLE)
                drawingView.setVisibility(View.INVISIBLE);

            if (menuBtn != null)
                menuBtn.setVisibility(View.VISIBLE);

            updateEditButton();

            // btnAppearAnim is used both for the menu button and, in menuClickListener, for the
            // region panel; its end listener only acts in GONE state.
            btnAppearAnim = AnimationUtils.loadAnimation(smartFocusFragment.getActivity(), R.anim.presetview_edit_btn_appear);
            btnAppearAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (menuStatus == smartFocusMenuStatus.GONE) {
                        menuBtn.setVisibility(View.VISIBLE);
                        menuStatus = smartFocusMenuStatus.HIDE;
                    }
                    Globals.getInstance().getDialogUtils().hideFromContext(smartFocusFragment.getActivity());
                }

            });

            menuDisappearAnim = AnimationUtils.loadAnimation(smartFocusFragment.getActivity(), R.anim.presetview_edit_menu_disappear);
            menuDisappearAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Closing the panel from DISPLAY brings the menu button back and returns to
                    // HIDE; the panel is hidden and busy cleared in every case.
                    if (menuStatus == smartFocusMenuStatus.DISPLAY) {
                        smartFocusPanel.setVisibility(View.INVISIBLE);
                        menuBtn.startAnimation(btnAppearAnim);
                        menuBtn.setVisibility(View.VISIBLE);
                        menuStatus = smartFocusMenuStatus.HIDE;
                    } else {
                        smartFocusPanel.setVisibility(View.INVISIBLE);
                    }
                    busy = false;
                }

            });
            btnDisappearAnim = AnimationUtils.loadAnimation(smartFocusFragment.getActivity(), R.anim.presetview_edit_btn_disappear);
            btnDisappearAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the menu button disappears from HIDE, the region panel is shown and
                    // the state becomes DISPLAY.
                    if (menuStatus == smartFocusMenuStatus.HIDE) {
                        menuBtn.setVisibility(View.INVISIBLE);
                        smartFocusPanel.setVisibility(View.VISIBLE);
                        menuStatus = smartFocusMenuStatus.DISPLAY;

                    }
                }

            });
            fadeOutAnim = AnimationUtils.loadAnimation(smartFocusFragment.getActivity(), R.anim.presetview_fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(smartFocusFragment.getActivity(), R.anim.presetview_fade_in);
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // At fade-in end the intro text is shown only when the intro preference is set
                    // and not suppressed, the drawing view is shown, busy is cleared, and with the
                    // intro showing the drawing view fades out again after 1500 ms.
                    Boolean introshown = PreferenceHelper.getBoolean("HAS_SHOWN_INTRO_EFFECT_EDITOR", false);
                    if (editModeTextArea != null) {
                        if (introshown && !suppressIntro)
                            editModeTextArea.setVisibility(View.VISIBLE);
                        else
                            editModeTextArea.setVisibility(View.INVISIBLE);
                    }
                    if (drawingView != null)
                        drawingView.setVisibility(View.VISIBLE);
                    busy = false;
                    if (introshown && !suppressIntro) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (drawingView != null && drawingView.getVisibility() == View.VISIBLE)
                                    drawingView.startAnimation(fadeOutAnim);
                            }
                        }, 1500);
                    }
                }
            });
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The intro text is hidden unless a fade-in has been started since; the
                    // drawing view is always hidden and busy cleared.
                    if (!introVisible)
                        editModeTextArea.setVisibility(View.INVISIBLE);
                    introVisible = false;
                    drawingView.setVisibility(View.INVISIBLE);
                    busy = false;
                }

            });
            if (smartFocusPanel != null)
                smartFocusPanel.setVisibility(View.INVISIBLE);

            // Both region buttons start unselected and share one click listener, which tells them
            // apart by view id.
            if (foregroundBtn != null && backgroundBtn != null) {
                foregroundBtn.setSelected(false);
                backgroundBtn.setSelected(false);
                foregroundBtn.setOnClickListener(smartFocusClickListener);
                backgroundBtn.setOnClickListener(smartFocusClickListener);
            }
            if (editBtn != null)
                editBtn.setOnClickListener(editClickListener);
            if (menuBtn != null)
                menuBtn.setOnClickListener(menuClickListener);
            if (menuBackBtn != null)
                menuBackBtn.setOnClickListener(menuBackClickListener);
        }
    }

    //==============================================================Listener==================================================================
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Grid taps: in normal mode they select presets or open the download screen, in delete
        // mode they only dismiss the touch mask.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            Log.d("BC_LOG", "onItemClick: " + index);
            // Position 0 is not marked selected here because in category 0 it is the download
            // entry, not a preset.
            if (index != noneIndex)
                imageAdapter.setSelectedPosition(index);

            // Taps before the image source is ready are ignored after the position update above.
            if (viewer.isImageReady() == false)
                return;

            animateOverlays(false);

            if (!imageAdapter.downloadEnabled) {
                EffectImageAdapter.ItemTag tag = (EffectImageAdapter.ItemTag) view.getTag();
                if (tag.state.matches(imageAdapter.getSelectedItem())) {
                    // Re-tapping the selected item re-applies it only away from position 0 and
                    // when the three mode picks are not all equal, which resets its strength and
                    // slider.
                    if (index != noneIndex && !(allIndex == foregroundIndex && allIndex == backgroundIndex))
                        selectItem(view, index);
                } else if (categoryIndex == 0 && index == 0) {
                    Intent intent = new Intent(Globals.getInstance().getApplicationContext(), ExtraDownloadActivity.class);
                    intent.putExtra("type", "presets");
                    startActivity(intent);
                } else {
                    dataSource.setNew(categoryIndex, tag.position, false);
                    ((EffectImageView) view).setNewIconVisible(false);
                    selectItem(view, index);
                }
            } else {
                DialogUtils2.dismissTouchMask();
            }
        }
    };

    /**
     * Leaves delete mode when the touch mask shown by the long-press listener is dismissed.
     */
    StyledDialogFragment.DismissCallback dismissListener = new StyledDialogFragment.DismissCallback() {
        public void onDismissed() {
            Log.d("BC_LOG", "onDismiss");
            if (imageAdapter.downloadEnabled) {
                setDownloadMode(false);
            }
        }
    };

    /**
     * Delete-icon handler for downloaded presets; other item types are ignored.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EffectImageAdapter.ItemTag tag = (EffectImageAdapter.ItemTag) v.getTag();
            switch (tag.state.type) {
                case Download: {
                    // Deleting the selected preset first falls back to the category default so the
                    // preview never keeps a deleted setting.
                    if (tag.state.matches(imageAdapter.getSelectedItem())) {
                        sliderPanel.setVisibility(View.GONE);
                        selectItem(findChildView(getDefaultIndex()), getDefaultIndex());
                    }
                    dataSource.deletePreset(categoryIndex, tag.position);

                    // Keep selected item after remove old object.
                    imageAdapter.selectItemByState(imageAdapter.getSelectedItem());

                    imageAdapter.remove(null);

                    // Once no downloaded presets remain, delete mode ends and the touch mask is
                    // dismissed.
                    if (dataSource.hasDownloadedPresets() == false) {
                        imageAdapter.downloadEnabled = false;
                        DialogUtils2.dismissTouchMask();
                    }

                    break;
                }
                default:
                    break;

            }

        }
    };

    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {
            Log.d("BC_LOG", "OnItemLongClickListener:" + index);
            EffectImageAdapter.ItemTag tag = (EffectImageAdapter.ItemTag) view.getTag();
            // A long press on a downloaded preset enters delete mode and consumes the event; other
            // items fall through to normal handling.
            if (tag.state.type == EffectImageAdapter.PresetGridItemType.Download && !imageAdapter.downloadEnabled) {
                DialogUtils2.showDeleteModeTouchMask(getFragmentManager(), gridView, dismissListener);
                setDownloadMode(true);
                return true;
            }
            return false;
        }
    };


    /**
     * Region button handler: switches effectMode, resets the GL engine when the mode changes,
     * prepares the mask (fetching the edit buffer first when hasMask is set) and finally re-syncs
     * the controls.
     */
    private View.OnClickListener smartFocusClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int resId = v.getId();
            final EditViewActivity activity = Globals.getInstance().getEditViewActivity();
            // Claims the busy guard; it is released by the fade-in end listener started through
            // animateOverlays(true), or by the fetch error and cancel callbacks.
            if (activity != null && busy == false) {
                busy = true;
            } else {
                return;
            }
            // update is true only when the mode actually changed, which makes refreshControls
            // rebuild the grid for the new mode.
            Boolean update = false;
            if (resId == R.id.PresetViewSmartFocusForgroundBtn) {
                sliderPanel.setVisibility(foregroundIndex == getDefaultIndex() ? View.GONE : View.VISIBLE);

                if (effectMode != DevelopSetting.EffectMode.FOREGROUND) {
                    effectMode = DevelopSetting.EffectMode.FOREGROUND;
                    update = true;
                    GLViewEngine.getInstance().reset();
                }

                foregroundBtn.setSelected(true);
                backgroundBtn.setSelected(false);
                drawingView.setDrawMode(DrawingView.drawMode.FOREGROUND);
            } else if (resId == R.id.PresetViewSmartFocusBackgroundBtn) {
                sliderPanel.setVisibility(backgroundIndex == getDefaultIndex() ? View.GONE : View.VISIBLE);

                if (effectMode != DevelopSetting.EffectMode.BACKGROUND) {
                    effectMode = DevelopSetting.EffectMode.BACKGROUND;
                    update = true;
                    GLViewEngine.getInstance().reset();
                }

                foregroundBtn.setSelected(false);
                backgroundBtn.setSelected(true);
                drawingView.setDrawMode(DrawingView.drawMode.BACKGROUND);
            }

            if (hasMask) {
                ImageState status = StatusManager.getInstance().getImageState(StatusManager.getInstance().getCurrentImageId());
                // A faceIndex of -2 makes the face scan run first: the scan animation is shown
                // while updateFaceInfo runs, and the detection listener below asks the dialog to
                // stop, which leads to onProgressDone.
                if (status != null && status.faceIndex == -2) {
                    Fragment panel = activity.getPanelFragment();
                    if (panel == null) return;
                    View panelView = panel.getView();
                    if (panelView == null) return;
                    final ViewGroup panelContainer = (ViewGroup) panelView;
                    Globals.getInstance().getDialogUtils().showWaitingCursor(activity, null, 10000);
                    Globals.getInstance().getDialogUtils().showFaceScanAnimation(activity, panelContainer, new com.renvivel.ycf.utility.DialogUtils2.ProgressListener() {
                        @Override
                        public void onProgressDone() {
                            Globals.getInstance().getDialogUtils().hideFromContext(activity);
                            Globals.getInstance().getDialogUtils().showWaitingCursor(activity, null, 1500);
                            // After a successful fetch the mask is loaded, the drawing view
                            // refreshed, the region label set, overlays faded in and the region
                            // mode applied to the viewer before the cursor is hidden.
                            Globals.getInstance().getSmartFocusHelper().fetchEditBuffer(false, true, new SmartFocusHelper.ResultListener() {
                                @Override
                                public void onSuccess() {
                                    hasMask = false;
                                    Globals.getInstance().getSmartFocusHelper().loadMask(false, SmartFocusHelper.editGetMaskMode.GET_ORI_MASK, new SmartFocusHelper.MaskCallback() {
                                        @Override
                                        public void onDone() {
                                            Globals.getInstance().getSmartFocusHelper().refreshDrawingView();
                                            if (effectMode == DevelopSetting.EffectMode.FOREGROUND)
                                                editModeText.setText(R.string.preset_edit_forground_string);
                                            else if (effectMode == DevelopSetting.EffectMode.BACKGROUND)
                                                editModeText.setText(R.string.preset_edit_background_string);

                                            animateOverlays(true);
                                            viewer.applyEffectMode(effectMode, new OnCompleteListener() {
                                                @Override
                                                public void onComplete() {
                                                    mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (activity != null)
                                                                Globals.getInstance().getDialogUtils().hideFromContext(activity);
                                                        }
                                                    });

                                                }
                                            }, allStrength, foregroundStrength, backgroundStrength, GLViewEngine.EffectParam.ExtraFunc.None);
                                        }
                                    });
                                }

                                @Override
                                public void onError() {
                                    busy = false;
                                    if (activity != null)
                                        Globals.getInstance().getDialogUtils().hideFromContext(activity);
                                }

                                @Override
                                public void onCancel() {
                                    busy = false;
                                    if (activity != null)
                                        Globals.getInstance().getDialogUtils().hideFromContext(activity);

                                }
                            });

                        }

                    });

                    // Either outcome of face detection requests the scan animation to stop, so the
                    // flow above continues even when detection is cancelled.
                    StatusManager.getInstance().updateFaceInfo(new VenusHelper.FaceDetectionListener() {
                        @Override
                        public void onFaceDetected(List<VenusHelper.FaceRegion> result) {
                            Globals.getInstance().getDialogUtils().setStopRequested(true);

                        }

                        @Override
                        public void onCancel() {
                            Globals.getInstance().getDialogUtils().setStopRequested(true);

                        }

                    });
                } else {
                    Globals.getInstance().getDialogUtils().showWaitingCursor(activity, null, 1500);
                    Globals.getInstance().getSmartFocusHelper().fetchEditBuffer(false, true, new SmartFocusHelper.ResultListener() {
                        @Override
                        public void onSuccess() {
                            hasMask = false;
                            Globals.getInstance().getSmartFocusHelper().loadMask(false, SmartFocusHelper.editGetMaskMode.GET_ORI_MASK, new SmartFocusHelper.MaskCallback() {
                                @Override
                                public void onDone() {
                                    Globals.getInstance().getSmartFocusHelper().refreshDrawingView();
                                    if (effectMode == DevelopSetting.EffectMode.FOREGROUND)
                                        editModeText.setText(R.string.preset_edit_forground_string);
                                    else if (effectMode == DevelopSetting.EffectMode.BACKGROUND)
                                        editModeText.setText(R.string.preset_edit_background_string);
                                    animateOverlays(true);
                                    viewer.applyEffectMode(effectMode, new OnCompleteListener() {
                                        @Override
                                        public void onComplete() {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (activity != null)
                                                        Globals.getInstance().getDialogUtils().hideFromContext(activity);
                                                }
                                            });

                                        }
                                    }, allStrength, foregroundStrength, backgroundStrength, GLViewEngine.EffectParam.ExtraFunc.None);
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            busy = false;
                            if (activity != null)
                                Globals.getInstance().getDialogUtils().hideFromContext(activity);

                        }

                        @Override
                        public void onCancel() {
                            busy = false;
                            if (activity != null)
                                Globals.getInstance().getDialogUtils().hideFromContext(activity);

                        }
                    });

                }
            } else {
                // Without a pending fetch the mask is loaded straight away, with the same
                // follow-up as the fetch paths.
                Globals.getInstance().getDialogUtils().showWaitingCursor(activity, null, 1500);
                Globals.getInstance().getSmartFocusHelper().loadMask(false, SmartFocusHelper.editGetMaskMode.GET_ORI_MASK, new SmartFocusHelper.MaskCallback() {
                    @Override
                    public void onDone() {
                        Globals.getInstance().getSmartFocusHelper().refreshDrawingView();
                        if (effectMode == DevelopSetting.EffectMode.FOREGROUND)
                            editModeText.setText(R.string.preset_edit_forground_string);
                        else if (effectMode == DevelopSetting.EffectMode.BACKGROUND)
                            editModeText.setText(R.string.preset_edit_background_string);
                        animateOverlays(true);
                        viewer.applyEffectMode(effectMode, new OnCompleteListener() {
                            @Override
                            public void onComplete() {

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activity != null)
                                            Globals.getInstance().getDialogUtils().hideFromContext(activity);
                                    }
                                });


                            }
                        }, allStrength, foregroundStrength, backgroundStrength, GLViewEngine.EffectParam.ExtraFunc.None);
                    }
                });
            }
            // Runs immediately, before any of the asynchronous mask work above completes.
            refreshControls(update);
        }
    };
    /**
     * Edit button handler: claims busy, hides overlays and opens the mask editor through
     * switchMaskMode, fetching the edit buffer first when hasMask is set; switchMaskMode's
     * callback releases busy.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (busy == false) {
                busy = true;
            } else {
                return;
            }
            animateOverlays(false);
            if (hasMask) {
                final EditViewActivity activity = Globals.getInstance().getEditViewActivity();
                if (activity != null) {
                    ImageState status = StatusManager.getInstance().getImageState(StatusManager.getInstance().getCurrentImageId());
                    // Same face-scan sequence as the region buttons, ending in switchMaskMode
                    // instead of an immediate mask load.
                    if (status != null && status.faceIndex == -2) {
                        Fragment panel = activity.getPanelFragment();
                        if (panel == null) return;
                        View panelView = panel.getView();
                        if (panelView == null) return;
                        final ViewGroup panelContainer = (ViewGroup) panelView;
                        Globals.getInstance().getDialogUtils().showWaitingCursor(activity, null, 10000);
                        Globals.getInstance().getDialogUtils().showFaceScanAnimation(getActivity(), panelContainer, new com.renvivel.ycf.utility.DialogUtils2.ProgressListener() {
                            @Override
                            public void onProgressDone() {
                                Globals.getInstance().getDialogUtils().hideFromContext(getActivity());
                                Globals.getInstance().getDialogUtils().showWaitingCursor(activity, null, 1500);
                                Globals.getInstance().getSmartFocusHelper().fetchEditBuffer(false, true, new SmartFocusHelper.ResultListener() {
                                    @Override
                                    public void onSuccess() {
                                        if (activity != null)
                                            Globals.getInstance().getDialogUtils().hideFromContext(activity);
                                        hasMask = false;
                                        switchMaskMode(SmartFocusHelper.editGetMaskMode.GET_ORI_MASK);
                                    }

                                    @Override
                                    public void onError() {
                                        if (activity != null)
                                            Globals.getInstance().getDialogUtils().hideFromContext(activity);

                                    }

                                    @Override
                                    public void onCancel() {
                                        if (activity != null)
                                            Globals.getInstance().getDialogUtils().hideFromContext(activity);

                                    }
                                });
                            }
                        });

                        StatusManager.getInstance().updateFaceInfo(new VenusHelper.FaceDetectionListener() {
                            @Override
                            public void onFaceDetected(List<VenusHelper.FaceRegion> result) {
                                Globals.getInstance().getDialogUtils().setStopRequested(true);

                            }

                            @Override
                            public void onCancel() {
                                Globals.getInstance().getDialogUtils().setStopRequested(true);

                            }

                        });
                    } else {
                        Globals.getInstance().getDialogUtils().showWaitingCursor(activity, null, 1500);
                        Globals.getInstance().getSmartFocusHelper().fetchEditBuffer(false, true, new SmartFocusHelper.ResultListener() {
                            @Override
                            public void onSuccess() {
                                if (activity != null)
                                    Globals.getInstance().getDialogUtils().hideFromContext(activity);
                                hasMask = false;
                                switchMaskMode(SmartFocusHelper.editGetMaskMode.GET_ORI_MASK);

                            }

                            @Override
                            public void onError() {
                                if (activity != null)
                                    Globals.getInstance().getDialogUtils().hideFromContext(activity);
                            }

                            @Override
                            public void onCancel() {
                                if (activity != null)
                                    Globals.getInstance().getDialogUtils().hideFromContext(activity);
                            }
                        });

                    }
                }
            } else {
                switchMaskMode(SmartFocusHelper.editGetMaskMode.GET_ORI_MASK);
            }
        }
    };

    /**
     * Opens the region panel only on the effect panel, with the edit activity present, a stored
     * record for the current image and the panel view found.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (StatusManager.getInstance().getCurrentPanel() == StatusManager.Panel.PANEL_EFFECT) {
                if (Globals.getInstance().getEditViewActivity() != null && DatabaseHelper.ImageRecordChecker.exists(StatusManager.getInstance().getCurrentImageId()) && smartFocusPanel != null) {
                    v.startAnimation(btnDisappearAnim);
                    smartFocusPanel.startAnimation(btnAppearAnim);
                }
            }
        }
    };

    /**
     * Leaves smart focus: clears the viewer's region settings, closes the panel, fades out the
     * overlays and returns everything to ALL mode.
     */
    private View.OnClickListener menuBackClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (StatusManager.getInstance().getCurrentPanel() == StatusManager.Panel.PANEL_EFFECT) {
                GLViewEngine.getInstance().reset();
                if (viewer != null)
                    viewer.setSettings(DevelopSetting.createDefault().copy(), DevelopSetting.createDefault().copy());
                smartFocusPanel.startAnimation(menuDisappearAnim);
                if (editModeTextArea.getVisibility() == View.VISIBLE) {
                    introVisible = false;
                    editModeTextArea.startAnimation(fadeOutAnim);
                }
                if (drawingView.getVisibility() == View.VISIBLE)
                    drawingView.startAnimation(fadeOutAnim);
                resetToAll();
            }

        }
    };
    /////////////////////////////////////////// Utility ////////////////////////////////////////

    private double toStrength(int val) {
        // Maps slider progress to strength, for example 65 to 0.65.
        return (float) val / 100f;
    }

    /**
     * Reached after preset parsing and on StatusManager refreshes; reloads the grid only when
     * downloads changed or it was never built, then finishes setup now if the image is ready or
     * waits for viewerCallback.onSourceReady otherwise.
     */
    public void onAllParsed() {
        if (dataSource.isDownloadSetChanged() || !adapterReady) {
            Log.d("BC_LOG", "DownloadSetChanged");
            reloadData();
        }
        if (viewer.isImageReady()) {
            onDownloadChanged();
            categoryTabBar.selectTab(categoryIndex, false, true, null);
            Globals.getInstance().getDialogUtils().hideFromContext(getActivity());
        } else {
            viewer.addListener(viewerCallback);
        }
    }

    /**
     * Selects a template passed in by the download screen: the intent extra is removed first so it
     * is handled once, then the matching tid is looked up from position 1.
     */
    private void onDownloadChanged() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            EditViewActivity.EditDownloadedExtra downloadedExtra = (EditViewActivity.EditDownloadedExtra) intent.getSerializableExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
            intent.removeExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
            if (downloadedExtra != null) {
                for (int i = 1; i < imageAdapter.getCount(); i++) {
                    int presetIndex = imageAdapter.toDataPosition(i);

                    if (dataSource.getPresetInfo(categoryIndex, presetIndex).tid == downloadedExtra.tid) {
                        final int position = i;
                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the grid so the simulated click, scroll and check run
                                // after the new adapter is laid out.
                                gridView.performItemClick(imageAdapter.getView(position, null, gridView), position, imageAdapter.getItemId(position));
                                gridView.scrollToPosition(position);

                                updateCheckedItem(position);

                                EffectImageView view = (EffectImageView) findChildView(position);
                                if (view != null) {
                                    view.setNewIconVisible(false);
                                }
                            }
                        };
                        gridView.post(run);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Matches visible children by their tag's data position, not grid position, and returns null
     * when the item is not on screen.
     */
    private View findChildView(int index) {
        View v = null;
        int presetIndex = imageAdapter.toDataPosition(index);
        for (int i = 0; i < gridView.getChildCount(); ++i) {
            EffectImageView child = (EffectImageView) gridView.getChildAt(i);
            EffectImageAdapter.ItemTag tag = (EffectImageAdapter.ItemTag) child.getTag();

            if (tag != null && tag.position == presetIndex) {
                v = child;
                break;
            }
        }

        return v;
    }

    private void showUpdateAppMessage() {
        globals.getDialogUtils().showConfirmListener(getActivity(), getString(R.string.preset_need_to_update_app));
    }

    /**
     * StatusManager refreshes may come from other threads, so onAllParsed is run on the UI thread.
     */
    @Override
    public void onRefresh() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onAllParsed();
            }
        });
    }

    /**
     * Added in onAllParsed when the image is not ready; only onSourceReady acts, finishing the
     * setup onAllParsed skipped.
     */
    private GPUImageViewer.ViewerCallback viewerCallback = new GPUImageViewer.ViewerCallback() {
        public void onError(Object userData, String msg) {
        }

        public void onComplete(Object userData) {
        }

        public void onSourceReady(int w, int h) {
            onDownloadChanged();
            categoryTabBar.selectTab(categoryIndex, false, true, null);
            Globals.getInstance().getDialogUtils().hideFromContext(getActivity());
        }

        public void onCancel(Object userData, String msg) {
        }

        @Override
        public void onReset() {

        }
    };

    /**
     * Changing category clears thumbnails, leaves delete mode, rebuilds the grid and applies the
     * new category's default preset.
     */
    @Override
    public void onTabSelected(View view, int index, Object data) {
        if (imageAdapter != null)
            imageAdapter.clearThumbnailCache();
        categoryIndex = index;
        if (imageAdapter != null && imageAdapter.downloadEnabled) {
            DialogUtils2.dismissTouchMask();
        }
        refreshAdapter();
        selectItem(findChildView(getDefaultIndex()), getDefaultIndex());
    }

    /**
     * Category 0 reserves position 0 for the download entry, so its default preset is at 1; other
     * categories start at 0.
     */
    private int getDefaultIndex() {
        return (categoryIndex == 0) ? 1 : 0;
    }

    /**
     * When the dialog it is given to is dismissed, frees the busy guard, allows the intro again
     * and fades out any visible overlays.
     */
    private StyledDialogFragment.DismissCallback tabDismissListener = new StyledDialogFragment.DismissCallback() {
        public void onDismissed() {
            busy = false;
            suppressIntro = false;
            if (editModeTextArea != null && editModeTextArea.getVisibility() == View.VISIBLE) {
                introVisible = false;
                editModeTextArea.startAnimation(fadeOutAnim);
            }

            if (drawingView != null)
                drawingView.startAnimation(fadeOutAnim);
        }
    };

    /**
     * Closes the region panel through menuDisappearAnim, whose end listener brings back the menu
     * button.
     */
    private StyledDialogFragment.DismissCallback menuDismissListener = new StyledDialogFragment.DismissCallback() {
        public void onDismissed() {
            smartFocusPanel.startAnimation(menuDisappearAnim);
        }
    };

    /**
     * Flings change presets only while the viewer is interactive, the grid's parent is visible and
     * an adapter exists.
     */
    private boolean canFling() {
        if (!viewer.isInteractive())
            return false;
        View parent = (View) gridView.getParent();
        if (parent != null && parent.getVisibility() != View.VISIBLE)
            return false;
        if (imageAdapter == null)
            return false;
        return true;
    }

    @Override
    public void onFling(PointF downTouchPoint, float velocityX, float velocityY) {
        if (canFling()) {
            ICameraPanel.FlingDirection direction;
            // The larger velocity axis picks the direction; only horizontal flings act, left
            // moving to the next preset and right to the previous.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                if (velocityX < 0) {
                    direction = ICameraPanel.FlingDirection.LEFT;
                } else {
                    direction = ICameraPanel.FlingDirection.RIGHT;
                }
            } else {
                if (velocityY < 0)
                    direction = ICameraPanel.FlingDirection.UP;
                else
                    direction = ICameraPanel.FlingDirection.DOWN;
            }

            int selected = imageAdapter.getSelectedPosition();
            if (direction == ICameraPanel.FlingDirection.LEFT) {// Left
                selected += 1;
            } else if (direction == ICameraPanel.FlingDirection.RIGHT) {// Right
                selected -= 1;
            } else {
                return;
            }

            // Selection wraps around within the category: with 13 items in category 0, a left
            // fling from 12 gives 13, which wraps to 1, and a right fling from 1 gives 0, which
            // wraps to 12.
            if (selected < getDefaultIndex()) {
                selected = imageAdapter.getCount() - 1;
            } else if (selected >= imageAdapter.getCount()) {
                selected = getDefaultIndex();
            }

            // Stops when the target equals the current pick, for example a category holding a
            // single preset.
            if (selected == imageAdapter.getSelectedPosition() || selected < getDefaultIndex() || selected >= imageAdapter.getCount())
                return;

            clearSelection();

            int firstVisible = gridView.getFirstVisiblePosition();
            int lastVisible = gridView.getChildCount() + firstVisible - 1;

            EffectImageView imageView = null;
            // Only an on-screen item is checked directly; otherwise selectItem receives null and
            // still applies the preset after the scroll.
            if (selected >= firstVisible && selected <= lastVisible) {
                imageView = (EffectImageView) gridView.getChildAt(selected - firstVisible);
                imageView.setEffectImageChecked(true);
            }

            imageAdapter.setSelectedPosition(selected);
            gridView.scrollToPosition(selected);
            selectItem(imageView, selected);
        }
    }

    public int getPanelHeight() {
        return Globals.getDimensionPixelSize(R.dimen.t157dp);
    }

    /**
     * Completion callback for viewer.applyEffectMode; the implementations here post their UI work
     * to mainHandler.
     */
    public interface OnCompleteListener {
        void onComplete();
    }
}
