/*
 * Lets the user pick an overlay template from a horizontal grid, preview it blended over the
 * current image in the GPU viewer, change its intensity, rotation and mirroring, and save the
 * result as a new edit state. A grid click either selects an overlay whose file is present, which
 * makes updateRender build a setting that holds only the blend, or asks OverlayCache to download
 * it. NetworkManager callbacks then show progress and errors, and on completion they replay the
 * click. Applying renders from copies of the last built developSetting and ends in
 * finishOverlayEdit. currentIndex, overlayBitmap, sliderValue, imageOrientation and blendMode are
 * shared by all these paths.
 */
package com.renvivel.ycf.widgetpool.panel.overlays;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.torletro.clgpuimage.CLBlendModesFilter;
import com.torletro.clgpuimage.Rotation;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.TaskHandle;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.dataeditcenter.CmdSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.BlendParam;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImageViewer;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.kernelctrl.overlay.OverlayCache;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.status.WrappedSessionManager;
import com.renvivel.ycf.kernelctrl.viewengine.ImageBufferWrapper;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.pages.moreview.MoreViewUtils;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.utility.ImageOrientationUtils;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.AbsListView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import com.renvivel.ycf.widgetpool.overlaysview.OverlaysCtrl;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.dialogs.AlertDialog;

public class OverlaysPanel
        extends BaseEffectFragment
        implements NetworkManager.RemovalListener,
        NetworkManager.CancelListener,
        NetworkManager.ErrorListener,
        NetworkManager.ProgressListener
{

    /**
     * Decoded overlay for the current selection, reused by every slider, rotate and flip render;
     * it is recycled and nulled on each new selection so updateRender loads the new template.
     */
    protected Bitmap overlayBitmap = null;
    /**
     * Last setting built by a non-reset updateRender; setToolBarListener and the full-size export
     * path copy it.
     */
    protected DevelopSetting developSetting;
    protected StatusManager statusManager;
    /**
     * Image id captured in initOverlayGrid; saved states are tagged with it and it decides the
     * high-quality path.
     */
    protected long statusId = 0;
    /**
     * -1 means nothing is selected; rotate and flip ignore clicks and selectFirstOverlay acts only
     * while it is -1.
     */
    protected int currentIndex = -1;
    /**
     * Blend intensity in 0..100, seeded from OverlaysCtrl's default in initViews and kept across
     * selections.
     */
    protected double sliderValue = 0.0;
    protected HorizontalGridView overlaysGrid;
    protected OverlaysAdapter overlaysAdapter;
    protected GPUImageViewer gpuImageViewer;
    protected View extendFunctionPanel;
    /**
     * Non-null while the network error dialog is showing, so repeated errors do not stack dialogs;
     * the dismiss listener clears it.
     */
    private Dialog networkErrorDialog;
    /**
     * Blend mode looked up for the selected overlay id and passed into each BlendParam.
     */
    private CLBlendModesFilter.BlendMode blendMode;
    /**
     * Filled on each download request, mapping the cache's task id to the template name.
     */
    private Map<Long, String> downloadedNames;
    private View rotateButton;
    private View flipButton;
    private final NetworkManager networkManager;
    protected AdapterView.OnItemClickListener itemClickListener;

    /**
     * Orientation applied to the overlay; selectOverlay resets it and rotate and flip step it.
     */
    private UIImageOrientation imageOrientation;

    /**
     * Single thread, so preview source reads run one at a time in submit order.
     */
    private final Executor executor =
            Executors.newSingleThreadExecutor();

    /**
     * Takes the NetworkManager singleton here because bindListeners and unbindListeners register
     * with it and the click listener requests downloads through it.
     */
    public OverlaysPanel()
    {
        networkManager = NetworkManager.getInstance();
        itemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Clicking the selected item again does nothing only when its file is present; an
                // unavailable item still goes to the download branch.
                if (position == currentIndex && isOverlayAvailable(position))
                {
                    return;
                }
                final GPUImageViewer viewer = OverlaysPanel.this.gpuImageViewer;
                // Clicks are ignored until a viewer is set and its image is ready.
                if (viewer != null && viewer.isImageReady())
                {
                    if (isOverlayAvailable(position))
                    {
                        overlaysGrid.setItemChecked(position, true);
                        // Nulling the old bitmap makes updateRender load the newly chosen template
                        // instead of reusing the previous one.
                        if (overlayBitmap != null)
                        {
                            overlayBitmap.recycle();
                            overlayBitmap = null;
                        }
                        OverlaysCtrl ctrl = OverlaysCtrl.getInstance();
                        // The id list is indexed by grid position, like the template names.
                        blendMode = ctrl.getBlendMode(ctrl.getIds().get(position));
                        // Clears the check mark on each visible child and then marks the clicked
                        // one; every child is cast to OverlayItemView.
                        for (int i = 0; i < overlaysGrid.getChildCount(); i++)
                        {
                            ((OverlayItemView) overlaysGrid.getChildAt(i)).setImageChecked(false);
                        }
                        ((OverlayItemView) v).setImageChecked(true);
                        setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, true);
                        // selectOverlay sets currentIndex before updateRender loads the bitmap by
                        // that index.
                        selectOverlay(position);
                        sliderPanel.setVisibility(View.VISIBLE);
                        // On the lens flare panel this branch leaves the extend panel and the
                        // rotate and flip buttons as they are.
                        if (OverlaysCtrl.getInstance().getPanel() != StatusManager.Panel.PANEL_LENS_FLARE)
                        {
                            extendFunctionPanel.setVisibility(View.VISIBLE);
                            rotateButton.setVisibility(View.VISIBLE);
                            flipButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // Download branch: the slider is hidden, the download is requested by
                        // name, the task id is mapped to the name, and the adapter is refreshed so
                        // the item can redraw.
                        sliderPanel.setVisibility(View.GONE);
                        String name = OverlaysCtrl.getInstance().getTemplateNames()[position];
                        OverlayCache.getInstance().requestDownload(networkManager, name);
                        long overlayId = OverlayCache.getInstance().getIdByName(name);
                        downloadedNames.put(overlayId, name);
                        overlaysAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Only user drags render; setProgress in selectOverlay reaches this method with
            // fromUser false and returns.
            if (!fromUser)
                return;
            // Progress 75 gives intensity 75.0 and the label text "75".
            sliderValue = progressToIntensity(progress);
            sliderValueText.setText(Integer.toString(progress));
            updateRender(false, true);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            // Subclass hook runs before the value label is shown.
            onSeekStart();
            if (sliderValueText != null)
            {
                sliderValueText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            if (sliderValueText != null)
            {
                sliderValueText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Empty hook called when a slider drag starts; subclasses override it.
     */
    protected void onSeekStart()
    {

    }

    private View.OnClickListener rotateClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (currentIndex != -1)
            {
                // Needs a selection because updateRender loads the bitmap by currentIndex when it
                // is null; each click turns the orientation a further step clockwise.
                imageOrientation = ImageOrientationUtils.rotateClockwise(imageOrientation);
                updateRender(false, true);
            }

        }
    };
    private View.OnClickListener flipClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (currentIndex != -1)
            {
                // Mirrors the current orientation, so it stacks with any earlier rotation.
                imageOrientation = ImageOrientationUtils.mirror(imageOrientation);
                updateRender(false, true);
            }
        }
    };

    //handle onSeekBarProgress
    protected double progressToIntensity(int nProgress)
    {
        // Clamps to 0..100: 42 gives 42.0, 130 gives 100.0, -5 gives 0.0.
        double result = (double) nProgress;
        result = Math.max(0, Math.min(result, 100));
        return result;
    }

    @Override
    public void onRemoved(long id)
    {
        // Treated as download completion: the task id is resolved to a template name, and unknown
        // ids are ignored.
        String name = OverlayCache.getInstance().getNameById(id);
        if (name != null)
        {
            Log.i("OverlaysPanel", "[onDownloadProgress] name:" + name + "  complete!");
        }
        else
        {
            return;
        }

        // Names the adapter does not list are ignored.
        final int index = indexOfOverlay(name);
        if (index < 0)
        {
            return;
        }

        // Runs on the main thread only while the fragment condition holds, since it touches views.
        Globals.runOnMainThread(
                LifecycleGuards.guardRunnable(
                        LifecycleGuards.fragmentCondition(this),
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                sliderPanel.setVisibility(View.VISIBLE);
                                overlaysAdapter.notifyDataSetChanged();
                                Log.i("OverlaysPanel", "[onDownloadProgress] downloadOverlayIndex:" + index);
                                Log.i("OverlaysPanel", "[onDownloadProgress] mCurrentIdx:" + currentIndex);
                                AbsListView grid = overlaysGrid;
                                // A fresh view from getView(index, null, grid) is handed to
                                // performItemClick; the click listener casts it to
                                // OverlayItemView. Because the file now exists, the click selects
                                // the overlay.
                                View view = overlaysAdapter.getView(index, null, grid);
                                grid.performItemClick(view, index, overlaysAdapter.getItemId(index));
                                overlaysGrid.smoothScrollToPosition(index);
                            }
                        }
                ));
    }

    @Override
    public void onCancelled(long id)
    {
    }

    @Override
    public void onError(long id, TaskFailure failure)
    {
        // Logs and then shows the error on the main thread, guarded by the fragment's lifecycle.
        Log.i("OverlaysPanel", "[onDownloadProgress] error!");

        // Errors that arrive while no edit activity is set are dropped.
        if (editViewActivity == null)
            return;

        Globals.runOnMainThread(
                LifecycleGuards.guardRunnable(LifecycleGuards.fragmentCondition(this), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sliderPanel.setVisibility(View.GONE);
                        // Only builds a dialog when none is showing.
                        if (networkErrorDialog == null)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(editViewActivity);
                            builder.setMessage(R.string.network_not_available);
                            builder.setPositiveButton(R.string.dialog_Ok, null);
                            builder.setPositiveButtonColor(getResources().getColor(R.color.no_network_dialog_ok));
                            builder.setPositiveButtonStyle(AlertDialog.TextStyle.BOLD);
                            networkErrorDialog = builder.show();

                            networkErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                            {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    networkErrorDialog = null;
                                }
                            });
                        }

                        // Refreshes the grid so items can redraw after the failed download.
                        if (overlaysAdapter != null)
                        {
                            overlaysAdapter.notifyDataSetChanged();
                        }
                    }
                })
        );
    }

    @Override
    protected void onCompareStart()
    {
        // Strength 0 shows the unedited image while the compare button is held.
        setOriginalShown(true);
    }

    @Override
    protected void onCompareEnd()
    {
        setOriginalShown(false);
    }

    @Override
    public void setToolBarListener(ToolBarHost toolBarHost)
    {
        // Three separate copies so each EffectParam gets its own setting object.
        final DevelopSetting ds_1 = developSetting.copy();
        final DevelopSetting ds_2 = developSetting.copy();
        final DevelopSetting ds_3 = developSetting.copy();
        // The waiting cursor shown here is hidden in finishOverlayEdit, which each render path
        // reaches.
        globals.getDialogUtils().showDefaultWaitingCursor(Globals.getInstance().getEditViewActivity());
        // High quality exports at full size and saves that state first, then renders the preview;
        // otherwise only the preview is rendered.
        if (StatusManager.getInstance().isHighQuality(statusId))
        {
            renderFullSize(ds_1, ds_2, ds_3);
        }
        else
        {
            renderPreview(ds_1, ds_2, ds_3);
        }
    }

    protected void initViews()
    {
        // Seeds the intensity before any selection so the first selectOverlay puts the default on
        // the slider.
        sliderValue = OverlaysCtrl.getInstance().getDefaultIntensity();
        if (rootView != null)
        {
            // These views stay null without a root view; bindListeners checks the buttons for
            // null.
            extendFunctionPanel = rootView.findViewById(R.id.ExtendFunctionPanel);
            rotateButton = rootView.findViewById(R.id.RotateBtn);
            flipButton = rootView.findViewById(R.id.FlipBtn);
        }
    }

    protected void initOverlayGrid()
    {
        // Slider shown in the edit view, both extra buttons hidden.
        setupControls(
                BaseEffectFragment.SliderMode.SLIDER_IN_EDIT_VIEW,
                ButtonMode.BTN_HIDE,
                ButtonMode.BTN_HIDE);

        setupTopToolBar(this, OverlaysCtrl.getInstance().getTitleResId());

        if (sliderPanel != null)
        {
            // The slider stays hidden until an overlay is selected.
            sliderPanel.setVisibility(View.GONE);
        }

        // statusId is captured once here; later saves tag their states with it.
        statusManager = StatusManager.getInstance();
        statusId = statusManager.getCurrentImageId();

        // The reset path renders the default setting, so the viewer starts with no overlay
        // applied.
        if (gpuImageViewer != null)
        {
            // Clears any earlier overlay from the viewer.
            updateRender(true, true);
        }

        // Apply stays disabled until the click listener selects an available overlay.
        setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, false);
        overlaysGrid = (HorizontalGridView) rootView.findViewById(R.id.overlaysGridArea);

        overlaysAdapter = new OverlaysAdapter(getActivity());
        overlaysGrid.setAdapter(overlaysAdapter);
        // single choice mode
        overlaysGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // Created before bindListeners attaches the click listener, so the download branch never
        // sees a null map.
        downloadedNames = new HashMap<Long, String>();
    }

    @Override
    public void refresh()
    {
        updateToolBarState();
        // Clears the large-photo marker that renderOverlay sets.
        if (StatusManager.getInstance().isHighQuality(statusId))
        {
            PreferenceHelper.clearApplyLargePhotoFailed();
        }
    }

    protected void bindListeners()
    {
        // Depends on initOverlayGrid having assigned overlaysGrid.
        overlaysGrid.setOnItemClickListener(itemClickListener);
        if (seekBar != null)
        {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        if (compareButton != null)
        {
            compareButton.setOnTouchListener(compareTouchListener);
        }
        if (rotateButton != null)
        {
            rotateButton.setOnClickListener(rotateClickListener);
        }
        if (flipButton != null)
        {
            flipButton.setOnClickListener(flipClickListener);
        }
        // Registers this panel for four download callbacks; unbindListeners removes the same four.
        if (networkManager != null)
        {
            networkManager.addRemovalListener(this);
            networkManager.addCancelListener(this);
            networkManager.addErrorListener(this);
            networkManager.addProgressListener(this);
        }
    }

    protected void unbindListeners()
    {
        // releaseResources below nulls gpuImageViewer, so renders after unbinding do nothing.
        overlaysGrid.setOnItemClickListener(null);

        releaseResources();

        if (rotateButton != null)
        {
            rotateButton.setOnTouchListener(null);
        }

        if (flipButton != null)
        {
            flipButton.setOnTouchListener(null);
        }

        if (networkManager != null)
        {
            networkManager.removeRemovalListener(this);
            networkManager.removeCancelListener(this);
            networkManager.removeErrorListener(this);
            networkManager.removeProgressListener(this);
        }
    }

    public void selectFirstOverlay()
    {
        // Acts only when nothing is selected and an edit activity exists.
        if (currentIndex == -1 && editViewActivity != null)
        {

            editViewActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (overlaysGrid != null)
                    {
                        // Simulates a tap on position 0. isOverlayAvailable treats it as present,
                        // so with a ready viewer it selects instead of downloading.
                        View view = overlaysAdapter.getView(0, null, overlaysGrid);
                        overlaysGrid.performItemClick(view, 0, overlaysAdapter.getItemId(0));
                    }
                }
            });
        }
    }

    private static boolean isOverlayAvailable(int position)
    {
        // Positions 0 and 1 always count as available; any other position counts only when a file
        // exists at the external overlays directory string joined directly to the template name,
        // with no separator added.
        OverlaysCtrl ctrl = OverlaysCtrl.getInstance();
        if (position < 2)
            return true;

        String name = ctrl.getTemplateNames()[position];
        String filePath = ctrl.getExternalOverlaysDir() + name;
        return new File(filePath).exists();
    }

    public void selectOverlay(int index)
    {
        // currentIndex must be set before updateRender, which loads the bitmap by it.
        currentIndex = index;
        // The previous intensity carries over: a sliderValue of 62.0 sets the slider to 62.
        seekBar.setProgress((int) sliderValue);
        // A new selection starts unrotated and unmirrored.
        imageOrientation = UIImageOrientation.ImageRotate0;
        updateRender(false, true);
    }

    public void setGpuImageViewer(GPUImageViewer gpuImageViewer)
    {
        this.gpuImageViewer = gpuImageViewer;
    }

    /**
     * With reset set, renders the default setting with no overlay. Otherwise builds a
     * setting holding only the overlay blend. The bitmap load needs currentIndex >= 0 whenever
     * overlayBitmap is null.
     */
    protected void updateRender(boolean reset, boolean isImmediate)
    {
        // Without a viewer there is nothing to render.
        if (gpuImageViewer == null)
        {
            return;
        }

        if (reset)
        {
            DevelopSetting developSetting = DevelopSetting.createDefault();
            // Renders with the viewer's update path at scale 1.0 for the current image.
            gpuImageViewer.updateSetting(StatusManager.getInstance().getCurrentImageId(), developSetting, 1.0f);
        }
        else
        {
            // Empty global and local commands, so the setting carries only the overlay blend.
            CmdSetting globalCmd = new CmdSetting();
            CmdSetting localCmd = new CmdSetting();

            if (overlayBitmap == null)
            {
                // Loads by the id at currentIndex; later renders reuse this bitmap until a new
                // selection recycles it.
                Integer id = OverlaysCtrl.getInstance().getIds().get(this.currentIndex);
                overlayBitmap = OverlaysCtrl.getInstance().loadBitmap(id, OverlaysCtrl.OverlaysSourceType.template);
            }

            // The 0..100 slider value is passed unchanged as a float.
            float intensity = (float) sliderValue;

            // map the overlay orientation to a rotation and flips
            boolean flipVertical = false, flipHorizontal = false;
            Rotation rotation = Rotation.NORMAL;
            // ImageRotate90AndFlipHorizontal gives ROTATION_90 with flipHorizontal;
            // ImageFlipVertical gives only flipVertical; orientations without a case, such as
            // ImageRotate0, keep NORMAL with no flips.
            switch (imageOrientation)
            {
                case ImageRotate90:
                    rotation = Rotation.ROTATION_90;
                    break;
                case ImageRotate180:
                    rotation = Rotation.ROTATION_180;
                    break;
                case ImageRotate270:
                    rotation = Rotation.ROTATION_270;
                    break;
                case ImageFlipHorizontal:
                    flipHorizontal = true;
                    break;
                case ImageRotate90AndFlipHorizontal:
                    rotation = Rotation.ROTATION_90;
                    flipHorizontal = true;
                    break;
                case ImageFlipVertical:
                    flipVertical = true;
                    break;
                case ImageRotate270AndFlipHorizontal:
                    rotation = Rotation.ROTATION_270;
                    flipHorizontal = true;
                    break;
            }
            BlendParam blendParam = new BlendParam(rotation, flipHorizontal, flipVertical, intensity, overlayBitmap, blendMode);
            DevelopSetting developSetting = new DevelopSetting();
            // Setting version fixed at 6.0 for this blend-only setting.
            developSetting.setVersion(6.0f);
            developSetting.mGPUImageFilterParams.put(DevelopSetting.GPUImageFilterParamType.Overlays, blendParam);
            developSetting.put("global", globalCmd);
            developSetting.put("local", localCmd);
            // Stored so that apply copies exactly what the viewer is showing.
            this.developSetting = developSetting;
            // isImmediate is passed through to the viewer unchanged.
            gpuImageViewer.updateImageSetting(StatusManager.getInstance().getCurrentImageId(), developSetting, 1.0f, isImmediate);
        }
    }

    private void applyEffectToBitmap(Bitmap bitmap,
                                     GLViewEngine.EffectParam ep_1,
                                     GLViewEngine.EffectParam ep_2,
                                     GLViewEngine.EffectParam ep_3)
    {
        // Renders the preview bitmap with the three params and saves the result as a new edit
        // state through StatusManager.loadState. Every path releases the buffer it created and
        // ends in finishOverlayEdit.
        GLViewEngine.getInstance().renderBitmap(bitmap, ep_1, ep_2, ep_3,
                new GLViewEngine.Callback<Bitmap>()
                {
                    @Override
                    public void onSuccess(Object tag, final Bitmap bitmap)
                    {
                        final ImageBufferWrapper imageBuffer = new ImageBufferWrapper();
                        imageBuffer.initFromBitmap(bitmap);
                        StatusManager statusManager = StatusManager.getInstance();
                        // The current image id is only used to find the base state; the built
                        // state is tagged with the panel's statusId.
                        long statusId = statusManager.getCurrentImageId();
                        ImageState imageState = StatusManager.getInstance().getImageState(statusId);
                        if (imageState != null)
                        {
                            // The new state copies the current one, with the rendered size and the
                            // overlay panel.
                            final ImageState.EditStatusBuilder editStatusBuilder = ImageState.builderFrom(imageState);
                            editStatusBuilder.setImageId(OverlaysPanel.this.statusId);
                            editStatusBuilder.setWidth(imageBuffer.getWidth());
                            editStatusBuilder.setHeight(imageBuffer.getHeight());
                            editStatusBuilder.setPanel(OverlaysCtrl.getInstance().getPanel());

                            // loadState reports back through the handle; only success refreshes
                            // the undo and redo state.
                            StatusManager.loadState(editStatusBuilder.build(), imageBuffer, new TaskHandle()
                            {
                                @Override
                                public void complete()
                                {
                                    imageBuffer.release();
                                    StatusManager.getInstance().updateUndoRedoState();
                                    finishOverlayEdit();
                                }

                                @Override
                                public void fail()
                                {
                                    imageBuffer.release();
                                    finishOverlayEdit();
                                }

                                @Override
                                public void cancel()
                                {
                                    imageBuffer.release();
                                    finishOverlayEdit();
                                }
                            });
                        }
                        else
                        {
                            imageBuffer.release();
                            finishOverlayEdit();
                        }
                    }

                    @Override
                    public void onError(Object tag, String message)
                    {
                        finishOverlayEdit();
                    }
                },
                null
        );
    }

    private void renderFullSize(final DevelopSetting ds_1, final DevelopSetting ds_2, final DevelopSetting ds_3)
    {
        // Each param uses scale 1.0, no rotation and no flips, because orientation is already
        // inside the BlendParam.
        final GLViewEngine.EffectParam ep_1 = new GLViewEngine.EffectParam(ds_1, 1.0, Rotation.NORMAL, false, false, GLViewEngine.EffectParam.ExtraFunc.None);
        final GLViewEngine.EffectParam ep_2 = new GLViewEngine.EffectParam(ds_2, 1.0, Rotation.NORMAL, false, false, GLViewEngine.EffectParam.ExtraFunc.None);
        final GLViewEngine.EffectParam ep_3 = new GLViewEngine.EffectParam(ds_3, 1.0, Rotation.NORMAL, false, false, GLViewEngine.EffectParam.ExtraFunc.None);
        // Full-size export uses the viewer's higher source dimensions.
        renderOverlay(gpuImageViewer.getHigherSourceWidth(), gpuImageViewer.getHigherSourceHeight(), ep_1, ep_2, ep_3);
    }

    private void renderOverlay(int exportWidth, int exportHeight,
                               GLViewEngine.EffectParam ep_1,
                               GLViewEngine.EffectParam ep_2,
                               GLViewEngine.EffectParam ep_3)
    {
        // The marker stays set if the export never reaches finishOverlayEdit, which clears it for
        // high-quality images.
        PreferenceHelper.markApplyLargePhotoFailed();
        this.gpuImageViewer.exportBitmap(exportWidth, exportHeight, ep_1, ep_2, ep_3, new GLViewEngine.Callback<Bitmap>()
        {
            @Override
            public void onError(Object tag, String message)
            {
                finishOverlayEdit();
            }

            @Override
            public void onSuccess(Object tag, final Bitmap bitmap)
            {
                final ImageBufferWrapper imageBuffer = new ImageBufferWrapper();
                imageBuffer.initFromBitmap(bitmap);
                StatusManager statusManager = StatusManager.getInstance();
                long statusId = statusManager.getCurrentImageId();
                ImageState imageState = StatusManager.getInstance().getImageState(statusId);
                if (imageState != null)
                {
                    final ImageState.EditStatusBuilder editStatusBuilder = ImageState.builderFrom(imageState);
                    editStatusBuilder.setImageId(OverlaysPanel.this.statusId);
                    editStatusBuilder.setWidth(imageBuffer.getWidth());
                    editStatusBuilder.setHeight(imageBuffer.getHeight());
                    editStatusBuilder.setPanel(OverlaysCtrl.getInstance().getPanel());
                    ImageState saveState = editStatusBuilder.build();

                    // Saves the full-size result into the session for statusId and then releases
                    // the buffer.
                    WrappedSessionManager sm = (WrappedSessionManager) StatusManager.getInstance().getEditState(OverlaysPanel.this.statusId);
                    sm.saveStateWrapped(saveState, imageBuffer);
                    imageBuffer.release();

                    // After the full-size save, the preview is rendered from fresh copies, which
                    // loads the state and then finishes the edit.
                    final DevelopSetting ds_1 = developSetting.copy();
                    final DevelopSetting ds_2 = developSetting.copy();
                    final DevelopSetting ds_3 = developSetting.copy();
                    renderPreview(ds_1, ds_2, ds_3);
                }
                else
                {

                    imageBuffer.release();
                    finishOverlayEdit();
                }
            }
        });
    }

    private void renderPreview(final DevelopSetting ds_1, final DevelopSetting ds_2, final DevelopSetting ds_3)
    {
        new AsyncTask<Void, Void, Bitmap>()
        {
            @Override
            protected Bitmap doInBackground(Void... params)
            {
                // Runs on the single-thread executor: it reads the image for statusId at scale
                // 1.0, copies it into an ARGB_8888 bitmap and releases the buffer.
                ImageBufferWrapper sourceImage = ViewEngine.getInstance().getImageBuffer(OverlaysPanel.this.statusId, 1.0, null);
                Bitmap sourceBitmap = BitmapUtils2.createBitmap((int)sourceImage.getWidth(), (int)sourceImage.getHeight(), Bitmap.Config.ARGB_8888);
                sourceImage.copyToBitmap(sourceBitmap);
                sourceImage.release();
                return sourceBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap)
            {
                // Builds the params on the main thread after the bitmap is ready, then hands them
                // to the GL render.
                final GLViewEngine.EffectParam ep_1 = new GLViewEngine.EffectParam(ds_1, 1.0, Rotation.NORMAL, false, false, GLViewEngine.EffectParam.ExtraFunc.None);
                final GLViewEngine.EffectParam ep_2 = new GLViewEngine.EffectParam(ds_2, 1.0, Rotation.NORMAL, false, false, GLViewEngine.EffectParam.ExtraFunc.None);
                final GLViewEngine.EffectParam ep_3 = new GLViewEngine.EffectParam(ds_3, 1.0, Rotation.NORMAL, false, false, GLViewEngine.EffectParam.ExtraFunc.None);
                applyEffectToBitmap(bitmap, ep_1, ep_2, ep_3);
            }
        }.executeOnExecutor(executor);
    }

    private void finishOverlayEdit()
    {
        // Toolbar and dialog changes are posted to the UI thread because render callbacks may
        // arrive on other threads.
        Globals.getInstance().getEditViewActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateToolBarState();
                Globals.getInstance().getDialogUtils().hideFromContext(Globals.getInstance().getEditViewActivity());
            }
        });

        // Clears the marker set in renderOverlay once a high-quality apply has ended.
        if (StatusManager.getInstance().isHighQuality(statusId))
        {
            PreferenceHelper.clearApplyLargePhotoFailed();
        }
    }

    /**
     * After this the viewer reference is null, so later updateRender and setOriginalShown calls do
     * nothing.
     */
    private void releaseResources()
    {
        // Disables apply, resets the GL engine, puts default settings back in the viewer, drops
        // the viewer reference and clears the adapter's cache.
        setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, false);
        clearListeners();

        GLViewEngine.getInstance().reset();

        if (gpuImageViewer != null)
        {
            gpuImageViewer.releaseExporter();
            // Each argument gets its own copy of the default setting.
            gpuImageViewer.setSettings(DevelopSetting.createDefault().copy(), DevelopSetting.createDefault().copy());
            gpuImageViewer = null;
        }

        if (overlaysAdapter != null)
        {
            overlaysAdapter.clearCache();
        }
    }

    private OverlayItemView findOverlayView(String name)
    {
        // Searches only the children currently laid out, matching names case-insensitively; it
        // returns null for items scrolled off screen.
        for (int i = 0; i < overlaysGrid.getChildCount(); i++)
        {
            OverlayItemView item = (OverlayItemView) overlaysGrid.getChildAt(i);
            if (item != null && item.getOverlayName() != null
                    && item.getOverlayName().equalsIgnoreCase(name))
            {
                return item;
            }
        }
        return null;
    }

    private int indexOfOverlay(String name)
    {
        String[] names = overlaysAdapter.getOverlayNames();
        // Returns the first case-insensitive match in the adapter's names, or -1 when the name is
        // null or not listed.
        int index = -1;
        for (int i = 0; i < names.length; i++)
        {
            if (name != null && name.equalsIgnoreCase(names[i]))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onProgress(long id, final ImmutableFraction progress)
    {
        String name = OverlayCache.getInstance().getNameById(id);
        // Progress for items that have no visible view is dropped.
        final OverlayItemView itemView = findOverlayView(name);
        if (itemView != null)
        {
            Globals.runOnMainThread(
                    LifecycleGuards.guardRunnable(LifecycleGuards.fragmentCondition(this), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (progress != null)
                            {
                                // The fraction is converted to a whole percent before the item is
                                // updated.
                                int p = MoreViewUtils.toPercent(progress);
                                Log.i("OverlaysPanel", "[onDownloadProgress] name:" + name + " progress:" + p);
                                itemView.setProgress(p);
                            }
                        }
                    }));
        }
    }

    public void setOriginalShown(boolean originalShown)
    {
        GPUImageViewer viewer = gpuImageViewer;
        if (viewer != null && viewer.isImageReady())
        {
            // 0 shows the original image and 1 the full effect; this is skipped until the image is
            // ready.
            gpuImageViewer.setStrength(DevelopSetting.EffectMode.ALL, originalShown ? 0 : 1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Order matters: initViews finds the child views, initOverlayGrid needs rootView and sets
        // overlaysGrid, bindListeners needs overlaysGrid, and then the bottom toolbar is unlocked.
        super.onActivityCreated(savedInstanceState);
        initViews();
        initOverlayGrid();
        bindListeners();
        resetBottomToolBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        globals = Globals.getInstance();
        // rootView is assigned here; initViews and initOverlayGrid rely on it.
        rootView = inflater.inflate(R.layout.panel_overlays, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // unbindListeners calls releaseResources again; on that pass gpuImageViewer is already
        // null, so the viewer block is skipped.
        releaseResources();
        unbindListeners();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    public int getPanelHeight()
    {
        // The panel height comes from a fixed dimension resource.
        return Globals.getDimensionPixelSize(R.dimen.t149dp);
    }

    @Override
    public void resetBottomToolBar()
    {
        // Unlocks the bottom toolbar when it exists.
        if (bottomToolBar != null)
        {
            bottomToolBar.setLocked(false);
        }
    }
}
