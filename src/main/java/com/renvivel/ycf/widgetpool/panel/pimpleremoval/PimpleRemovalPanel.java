/*
 * Runs a blemish-removal editing panel over the shared image viewer, with an auto mode and a
 * manual mode. Auto mode asks the helper for automatic spot removal and plays a scan-and-fade
 * overlay. Manual mode turns on the helper's own listeners with a five-step spot size.
 * onCreateView takes the helper from globals, and onActivityCreated wires the controls, finds the
 * viewer in the registry and inits the helper with the image buffer; on success it switches to
 * auto and runs removal. setToolBarListener commits through a status save or a helper submit, or
 * discards via refresh, and each finished commit clears pending status and updates the toolbar.
 * onDestroyView reverses the setup, and status-manager flags switch touch capture on and off.
 */
package com.renvivel.ycf.widgetpool.panel.pimpleremoval;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.renvivel.ycf.ActionCallback;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.kernelctrl.ImageEventType;
import com.renvivel.ycf.kernelctrl.VenusHelper;
import com.renvivel.ycf.kernelctrl.registry.RegisteredObject;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomViewer;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.EffectStatus;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.kernelctrl.viewengine.RenderResult;
import com.renvivel.ycf.kernelctrl.viewengine.ViewEngine;
import com.renvivel.ycf.utility.ViewAnimationUtils;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.renvivel.ycf.widgetpool.panel.bestfacepanel.BestFaceDataCenter;
import com.renvivel.ycf.widgetpool.panel.bestfacepanel.BestFacePanelParams;
import com.renvivel.ycf.widgetpool.spotView.SpotView;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;
import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class PimpleRemovalPanel extends BaseEffectFragment
{
    /**
     * A buffered image takes the auto path, which writes the destination buffer into the effect
     * status. Any other image is saved through venusHelper.submit. Without a helper the panel
     * is only reset.
     */
    public void commitEdits() {
        if (venusHelper != null) {
            if (StatusManager.getInstance().isHighQuality(this.imageViewer.imageInfo.imageId)) {
                this.commitAutoWithStatus();
            } else {
                this.commitManual();
            }
        } else {
            this.updateToolBarState();
        }
    }

    /**
     * Keeps exactly one of the five size buttons selected for a sizeLevel in 0..4; with the
     * default 2, only the third button is selected. Both helper setters get the same level index,
     * not a pixel size, and the helper is skipped when it is absent.
     */
    private void updateSizeLevelSelection() {
        this.sizeLevel1Button.setSelected(sizeLevel == 0);
        this.sizeLevel2Button.setSelected(sizeLevel == 1);
        this.sizeLevel3Button.setSelected(sizeLevel == 2);
        this.sizeLevel4Button.setSelected(sizeLevel == 3);
        this.sizeLevel5Button.setSelected(sizeLevel == 4);
        if (this.venusHelper != null) {
            this.venusHelper.setSpotSize(sizeLevel);
            this.venusHelper.setSpotSizeLevel(sizeLevel);
        }
    }

    private void updateToggleState() {
        // The toggle's selected look mirrors autoApplied, so it must be called after every change
        // to that flag.
        this.pimpleToggleButton.setSelected(this.autoApplied);
    }

    /**
     * Order matters: the raw destination buffer is first written into the current effect step, and
     * only then is a fitted copy made for the saved status.
     */
    private void commitAutoWithStatus() {
        final RenderResult image = this.venusHelper.getDstImageBuffer();
        // Writes the full destination buffer into the current step of the current image's effect
        // status before any scaling.
        this.applyBufferToFeature(image);
        // The saved copy is fitted to the size of the buffer fetched at scale 1.0 for the current
        // image; see scaleBufferToDisplay for the arithmetic.
        final RenderResult imageResizeWithProvided = this.scaleBufferToDisplay(image);
        // The state is looked up by the status manager's current image id, while the fallback
        // below is built from the viewer's image info.
        ImageState currentStatus = StatusManager.getInstance().getImageState(StatusManager.getInstance().getCurrentImageId());
        // With no stored state, a fresh one is built from the viewer's width, height, orientation,
        // faces and face index, tagged with the pimple panel.
        if (currentStatus == null) {
            currentStatus = ImageState.builder()
                    .setImageId(this.imageViewer.imageInfo.imageId)
                    .setWidth(this.imageViewer.imageInfo.width)
                    .setHeight(this.imageViewer.imageInfo.height)
                    .setOrientation(this.imageViewer.imageInfo.orientation)
                    .setFaces(this.imageViewer.imageInfo.faceList)
                    .setFaceIndex(this.imageViewer.imageInfo.faceIndex)
                    .setPanel(StatusManager.Panel.PANEL_PIMPLE)
                    .build();
        }
        // Width and height are overridden with the scaled buffer's size, so the saved state
        // matches the buffer saved with it.
        StatusManager.saveStatus(ImageState.builderFrom(currentStatus)
                .setWidth(imageResizeWithProvided.getWidth())
                .setHeight(imageResizeWithProvided.getHeight())
                .setPanel(StatusManager.Panel.PANEL_PIMPLE)
                .build(), imageResizeWithProvided, new ActionCallback() {
            // All three outcomes do the same thing: pending status is cleared and the toolbar
            // state is updated, so the panel closes whether the save worked, failed or was
            // cancelled.
            @Override
            public void onComplete() {
                StatusManager.getInstance().clearPending();
                PimpleRemovalPanel.this.updateToolBarState();
            }

            @Override
            public void onError() {
                StatusManager.getInstance().clearPending();
                PimpleRemovalPanel.this.updateToolBarState();
            }

            @Override
            public void onCancel() {
                StatusManager.getInstance().clearPending();
                PimpleRemovalPanel.this.updateToolBarState();
            }
        });
    }

    private void commitManual() {
        // This lookup uses the viewer's image id, unlike commitAutoWithStatus, which uses the
        // status manager's current id.
        ImageState currentStatus = StatusManager.getInstance().getImageState(this.imageViewer.imageInfo.imageId);
        if (currentStatus == null) {
            currentStatus = ImageState.builder()
                    .setImageId(this.imageViewer.imageInfo.imageId)
                    .setWidth(this.imageViewer.imageInfo.width)
                    .setHeight(this.imageViewer.imageInfo.height)
                    .setOrientation(this.imageViewer.imageInfo.orientation)
                    .setFaces(this.imageViewer.imageInfo.faceList)
                    .setFaceIndex(this.imageViewer.imageInfo.faceIndex)
                    .setPanel(StatusManager.Panel.PANEL_PIMPLE)
                    .build();
        }
        // The best-face selection is null unless auto removal is applied, so a manual-only session
        // submits with no auto effect attached.
        this.venusHelper.submit(currentStatus, StatusManager.Panel.PANEL_PIMPLE, this.buildBestFaceSelection(), new ActionCallback() {
            @Override
            public void onComplete() {
                StatusManager.getInstance().clearPending();
                PimpleRemovalPanel.this.updateToolBarState();
            }

            @Override
            public void onError() {
                StatusManager.getInstance().clearPending();
                PimpleRemovalPanel.this.updateToolBarState();
            }

            @Override
            public void onCancel() {
                StatusManager.getInstance().clearPending();
                PimpleRemovalPanel.this.updateToolBarState();
            }
        });
    }

    /**
     * Builds a one-entry effect list for the status manager's current panel, with level 0 and
     * skin-tone settings enabled. It returns null when autoApplied is false, and commitManual
     * passes that on to submit.
     */
    private BestFacePanelParams buildBestFaceSelection() {
        BestFacePanelParams selection = null;
        if (this.autoApplied) {
            StatusManager.Panel targetPanel = StatusManager.getInstance().getCurrentPanel();
            BestFaceDataCenter.BestFaceEffect.SkinToneSettings autoLevelSettings = new BestFaceDataCenter.BestFaceEffect.SkinToneSettings();
            autoLevelSettings.enabled = true;
            List<BestFaceDataCenter.BestFaceEffect> applyPanels = new ArrayList<>();
            applyPanels.add(new BestFaceDataCenter.BestFaceEffect(targetPanel, null, 0, autoLevelSettings));
            selection = new BestFacePanelParams(applyPanels);
        }
        return selection;
    }

    @Override
    public void setToolBarListener(ToolBarHost toolBarHost) {
        // With no helper there are no edits to weigh, so only the toolbar state is updated.
        if (venusHelper == null) {
            updateToolBarState();
            return;
        }
        // The action itself is not inspected. With at least one edit the panel commits, and with
        // none it discards through refresh.
        if (this.venusHelper.getEditCount() > 0) {
            // getEditCount above zero sends the panel down one of the two commit paths chosen in
            // commitEdits.
            this.commitEdits();
        } else {
            this.refresh();
        }
    }

    @Override
    public void refresh() {
        // Scan animators and the overlay are torn down first, so no animation end handler can
        // reload buffers or restore buttons after the discard.
        this.cleanupSpotViews();
        if (this.venusHelper != null) {
            // cancelEdit drops the helper's edits. The fast background and cached image buffers
            // are then reloaded so the viewer shows the unedited image again.
            this.venusHelper.cancelEdit();
            this.imageViewer.loadBuffer(ImageLoader.BufferName.fastBg, new ImageLoader.BufferLoadOptions());
            this.imageViewer.loadBuffer(ImageLoader.BufferName.cachedImage, new ImageLoader.BufferLoadOptions());
        }
        // Pending status is cleared before updateToolBarState, which may also exit compare and
        // close the effect.
        StatusManager.getInstance().clearPending();
        this.updateToolBarState();

        EditViewActivity editActivity = Globals.getInstance().getEditViewActivity();
        if (editActivity != null) {
            // The edit view's tip and any waiting dialog are hidden, so nothing from the panel
            // stays on screen after the discard.
            editActivity.setTipVisible(false, true);
        }
        final Activity activity = getActivity();
        if (activity != null) {
            globals.getDialogUtils().hideFromContext((Context) activity);
        }
    }

    @Override
    protected void updateToolBarState() {
        super.updateToolBarState();
        // The viewer is found by view id rather than through the imageViewer field, which
        // releaseResources sets to null.
        ImageViewer imageViewer = (ImageViewer) getActivity().findViewById(R.id.panZoomViewer);
        if (StatusManager.getInstance().isHighQuality(imageViewer.imageInfo.imageId)) {
            this.onLeaveEdit();
        }
        // effectCallback is a final field set when the panel is built, so this branch runs on each
        // call: compare mode is exited and pending status is cleared.
        if (effectCallback != null) {
            effectCallback.onEffectClosed();
            StatusManager.getInstance().clearPending();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // globals is assigned here, before any other lifecycle step; EffectCallback checks it for
        // null because it can run before this.
        globals = Globals.getInstance();

        ImageViewer imageViewer = (ImageViewer) getActivity().findViewById(R.id.panZoomViewer);
        if (StatusManager.getInstance().isHighQuality(imageViewer.imageInfo.imageId)) {
            this.onEnterEdit();
        }
        rootView = inflater.inflate(R.layout.panel_pimple_removal, container, false);
        // The inflated root is the view that captures touches, through registerStatusListener and
        // setTouchEnabled.
        touchTarget = rootView;
        // layoutHelper is final and never null, so the layout-change listener is always attached
        // to the root.
        if (layoutHelper != null) {
            rootView.addOnLayoutChangeListener(layoutHelper.layoutChangeListener);
        }
        // venusHelper is set here, and initViews and onActivityCreated call into it right away.
        venusHelper = globals.getVenusHelper();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews creates statusListener, so it must run before registerStatusListener, or a
        // null listener would be added to the status manager.
        this.initViews();
        this.registerStatusListener();
        // The EDIT event goes out through the registry before the helper's onBeginEdit;
        // onDestroyView sends DEFAULT and calls onEndEdit in the same order.
        globals.registryHolder.dispatch(ImageEventType.EDIT);
        this.venusHelper.onBeginEdit();
        super.onActivityCreated(savedInstanceState);
        resetBottomToolBar();
        // Clears the busy flag last, after setup; setButtonsEnabled sets it again while the helper
        // is working.
        StatusManager.getInstance().setBusy(false);
    }

    @Override
    public void onDestroyView() {
        // Teardown runs in reverse of onActivityCreated: the registry event, helper listeners and
        // edit session, the status listener, and then viewer resources.
        super.onDestroyView();
        globals.registryHolder.dispatch(ImageEventType.DEFAULT);
        this.venusHelper.unregisterListeners();
        this.venusHelper.onEndEdit();
        this.unregisterStatusListener();
        this.releaseResources();
    }

    @Override
    public void onPause() {
        // If the scan overlay is still running, the viewer buffers are reloaded here, so the auto
        // result shows even though the fade that would reload them is cancelled next.
        if (this.animating) {
            this.resetImageBuffers();
        }
        this.cleanupSpotViews();
        // Bottom buttons and the mode panels are restored because the animation that would restore
        // them is stopped by the cleanup above.
        this.updateBottomButtons(true);
        super.onPause();
    }

    private void setTouchEnabled(boolean enable) {
        // Enabling always installs the consuming listener. While pendingEdit is set, disabling
        // leaves both the listener and clickability as they were; for example, enable=false with
        // pendingEdit=true changes nothing.
        if (touchTarget != null) {
            if (enable) {
                touchTarget.setOnTouchListener(touchListener);
            } else if (!pendingEdit) {
                touchTarget.setOnTouchListener(null);
            }
            if (!pendingEdit) {
                touchTarget.setClickable(enable);
            }
        }
    }

    private View autoManualButton;
    private View autoTextView;
    private View manualTextView;
    private View selectorView;
    private View autoPanel, manualPanel;
    private View pimpleToggleButton;
    private View sizeLevel1Button, sizeLevel2Button, sizeLevel3Button, sizeLevel4Button, sizeLevel5Button;

    private PanelStatusListener statusListener;
    protected ImageViewer imageViewer;
    private VenusHelper venusHelper;
    /**
     * Starts as Manual. initVenusHelper switches to Auto once the helper has been initialised.
     */
    private Mode mode = Mode.Manual;
    /**
     * True from the moment auto removal starts until it is cancelled, fails or is toggled off. It
     * drives the toggle's look and whether commitManual attaches an auto effect.
     */
    private boolean autoApplied = false;
    /**
     * Index 0..4 of the selected spot size; 2 is the middle of the five buttons.
     */
    private int sizeLevel = 2;

    /**
     * Message line under the overlay; showInfoText does nothing while it is null.
     */
    private TextView infoTextView;
    private SpotView spotView;
    /**
     * Kept in fields so cleanupSpotViews can strip their listeners and cancel them from onPause or
     * refresh.
     */
    private AnimatorSet spotAnimatorSet;
    private ObjectAnimator fadeAnimator;
    /**
     * Inflated into the current fragment's view for each scan and removed by removeSpotView.
     */
    private View spotOverlayView;
    private View scanLineView;
    /** The panel's view: while touches are enabled it takes them, so they do not reach the viewer below. */
    private View touchTarget;
    /**
     * Returning true consumes every event, so while this listener is set, touches go no further
     * than the panel's root.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    /** Set while an edit waits to be applied by the edit view once the panel is released. */
    private boolean pendingEdit = false;
    /** Shows the edit view's compare (the original image) while compare is held; closing the panel ends it. */
    private final EffectCallback effectCallback = new EffectCallback();
    /**
     * One instance lives for the panel's lifetime; onCreateView attaches its listener to each
     * newly inflated root.
     */
    private final LayoutHelper layoutHelper = new LayoutHelper();

    private final class EffectCallback {
        /**
         * The EditViewActivity lookup is null-guarded at both ends, so compare calls are skipped
         * before onCreateView sets globals or when no edit activity exists.
         */
        void onEffectStart() {
            EditViewActivity activity = globals != null ? globals.getEditViewActivity() : null;
            if (activity != null) {
                activity.enterCompare();
            }
        }

        void onEffectStop() {
            EditViewActivity activity = globals != null ? globals.getEditViewActivity() : null;
            if (activity != null) {
                activity.exitCompare();
            }
        }

        /**
         * Closing only leaves compare mode; no other state is reset here.
         */
        void onEffectClosed() {
            onEffectStop();
        }
    }

    /** Refits the image in the viewer when the panel changes its size. */
    private final class LayoutHelper {
        final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change in width or height refits the image; moving the view, for example
                // shifting it 10 px without resizing, makes no call.
                if (imageViewer != null && (bottom - top != oldBottom - oldTop || right - left != oldRight - oldLeft)) {
                    imageViewer.requestLayoutUpdate();
                }
            }
        };
    }

    private void initViews() {
        // Configures the shared controls and top toolbar title before any of this panel's own
        // views are looked up.
        setupControls(SliderMode.SLIDER_NONE, ButtonMode.BTN_SHOW, ButtonMode.BTN_HIDE);
        setupTopToolBar(this, R.string.bottomToolBar_acne);
        this.autoManualButton = rootView.findViewById(R.id.AutoManualBtn);
        View autoButton = rootView.findViewById(R.id.bottomToolBarAutoBtn);
        View manualButton = rootView.findViewById(R.id.bottomToolBarManualBtn);
        this.autoTextView = rootView.findViewById(R.id.bottomToolBarAutoText);
        this.manualTextView = rootView.findViewById(R.id.bottomToolBarManualText);
        this.selectorView = rootView.findViewById(R.id.bottomToolBarSelector);
        // Clicking the mode that is already active does nothing, so its animation and listener
        // registration are not repeated.
        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PimpleRemovalPanel.this.mode != Mode.Auto) {
                    PimpleRemovalPanel.this.setMode(Mode.Auto, true);
                }
            }
        });
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PimpleRemovalPanel.this.mode != Mode.Manual) {
                    PimpleRemovalPanel.this.setMode(Mode.Manual, true);
                }
            }
        });
        this.pimpleToggleButton = rootView.findViewById(R.id.pimpleBtnOnOff);

        // The toggle may be missing from the layout; every use of it is null-guarded, and
        // runAutoRemoval returns early without it.
        if (this.pimpleToggleButton != null) {
            this.pimpleToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PimpleRemovalPanel.this.runAutoRemoval();
                }
            });
        }
        this.sizeLevel1Button = rootView.findViewById(R.id.reshapeSizeLevel1);
        this.sizeLevel2Button = rootView.findViewById(R.id.reshapeSizeLevel2);
        this.sizeLevel3Button = rootView.findViewById(R.id.reshapeSizeLevel3);
        this.sizeLevel4Button = rootView.findViewById(R.id.reshapeSizeLevel4);
        this.sizeLevel5Button = rootView.findViewById(R.id.reshapeSizeLevel5);
        // All five buttons share one listener, which works out the level by comparing the clicked
        // view with each field.
        this.sizeLevel1Button.setOnClickListener(sizeLevelClickListener);
        this.sizeLevel2Button.setOnClickListener(sizeLevelClickListener);
        this.sizeLevel3Button.setOnClickListener(sizeLevelClickListener);
        this.sizeLevel4Button.setOnClickListener(sizeLevelClickListener);
        this.sizeLevel5Button.setOnClickListener(sizeLevelClickListener);
        StatusManager.getInstance().applyViewport(4, 4, 0, 0, 4);
        this.statusListener = new PanelStatusListener();
        // Find the first registered object that is an image viewer
        Collection<WeakReference<RegisteredObject>> list = globals.registryHolder.getRegistryReference().get().getObjects();
        // Dead weak references are skipped. If no viewer is found, imageViewer stays null, and
        // initVenusHelper, which reads imageViewer.imageInfo, depends on this search finding one.
        if (list != null) {
            for (WeakReference<RegisteredObject> r : list) {
                RegisteredObject obj;
                if ((obj = r.get()) != null && obj instanceof ImageViewer) {
                    this.imageViewer = (ImageViewer) obj;
                    break;
                }
            }
        }
        // Logs how long helper initialisation took in milliseconds; the work itself finishes in
        // callbacks.
        long startTime = new Date().getTime();
        initVenusHelper();
        Log.i("BC_LOG", "initVenusHelper duration: " + (new Date().getTime() - startTime));

        // Apply stays disabled until the auto run or the scan animation turns the buttons back on.
        setButtonEnabled(ButtonType.APPLY, false);
        if (imageViewer != null) {
            // The pimple feature set chosen here is released in releaseResources.
            imageViewer.setFeatureSet(ImageViewer.FeatureSets.PimpleSet);
            ImageLoader.BufferLoadOptions options = new ImageLoader.BufferLoadOptions();
            options.forceUpdate = true;
            // forceUpdate makes the current view buffer reload even if the viewer thinks it is up
            // to date.
            imageViewer.loadBuffer(ImageLoader.BufferName.curView, options);
        }
        pendingEdit = false;
        this.autoPanel = rootView.findViewById(R.id.panel_auto_pimple);
        this.manualPanel = rootView.findViewById(R.id.panel_manual_pimple);
        infoTextView = (TextView) rootView.findViewById(R.id.pimpleInfoText);
        // Passing false disables apply and compare and hides both mode panels and the mode switch
        // until auto removal and its animation finish.
        this.updateBottomButtons(false);
    }

    private View.OnClickListener sizeLevelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicking the size that is already selected does nothing.
            if (!view.isSelected()) {
                if (view == sizeLevel1Button) {
                    sizeLevel = 0;
                } else if (view == sizeLevel2Button) {
                    sizeLevel = 1;
                } else if (view == sizeLevel3Button) {
                    sizeLevel = 2;
                } else if (view == sizeLevel4Button) {
                    sizeLevel = 3;
                } else if (view == sizeLevel5Button) {
                    sizeLevel = 4;
                } else {
                    // Any other view falls back to the default middle size 2.
                    sizeLevel = 2;
                }
                updateSizeLevelSelection();
            }
        }
    };

    public int getDefaultSize() {
        // Returns a dimension resource converted to pixels.
        return Globals.getDimensionPixelSize(R.dimen.t100dp);
    }

    // Toggles auto removal: reverts the current result, then re-applies it if it was off
    private void runAutoRemoval() {
        // Without the toggle, helper, viewer or image info, the call does nothing and the buttons
        // are left as they were.
        if (this.pimpleToggleButton == null || this.venusHelper == null || this.imageViewer == null || this.imageViewer.imageInfo == null) {
            return;
        }
        // Buttons are disabled and the busy flag set before the revert starts, so no second toggle
        // or commit can start while it runs.
        this.setButtonsEnabled(false);
        this.showProgress();
        VenusHelper.ResultCallback<Boolean> callback = new VenusHelper.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean obj) {
                // A false result skips the reload and leaves autoApplied unchanged; the code only
                // re-enables the buttons and refreshes the toggle.
                if (obj) {
                    imageViewer.loadBuffer(ImageLoader.BufferName.fastBg, new ImageLoader.BufferLoadOptions());
                    imageViewer.loadBuffer(ImageLoader.BufferName.cachedImage, new ImageLoader.BufferLoadOptions());
                    ImageLoader.BufferLoadOptions options = new ImageLoader.BufferLoadOptions();
                    options.forceUpdate = true;
                    imageViewer.loadBuffer(ImageLoader.BufferName.curView, options);
                    // If auto removal was off, it is run again; runSpotRemovalAuto handles
                    // progress and buttons itself, so the early return skips the re-enabling
                    // below. If it was on, the flag is cleared and the revert counts as turning it
                    // off.
                    if (!PimpleRemovalPanel.this.autoApplied) {
                        PimpleRemovalPanel.this.runSpotRemovalAuto();
                        return;
                    } else {
                        PimpleRemovalPanel.this.autoApplied = false;
                    }
                }
                PimpleRemovalPanel.this.setButtonsEnabled(true);
                PimpleRemovalPanel.this.hideProgress();
                PimpleRemovalPanel.this.updateToggleState();
            }

            // Cancel and error re-enable the UI but leave autoApplied and the toggle's look
            // untouched.
            @Override
            public void onCancel() {
                PimpleRemovalPanel.this.setButtonsEnabled(true);
                PimpleRemovalPanel.this.hideProgress();
            }

            @Override
            public void onError(Exception e) {
                PimpleRemovalPanel.this.setButtonsEnabled(true);
                PimpleRemovalPanel.this.hideProgress();
            }
        };
        // Each toggle starts by reverting the helper's current spot-removal result.
        this.venusHelper.revertSpotRemoval(callback);
    }

    private void setButtonsEnabled(boolean enable) {
        // The busy flag is the inverse of enable. For example, false marks the status manager busy
        // and disables apply, close, compare and the toggle.
        StatusManager.getInstance().setBusy(!enable);
        setButtonEnabled(ButtonType.APPLY, enable);
        setButtonEnabled(ButtonType.CLOSE, enable);
        setButtonEnabled(ButtonType.COMPARE, enable);
        if (this.pimpleToggleButton != null) {
            this.pimpleToggleButton.setEnabled(enable);
        }
    }

    private void initVenusHelper() {
        // imageViewer must have been found by initViews, since its image info gives the id and
        // face index.
        final long imageId = this.imageViewer.imageInfo.imageId;
        final int f = this.imageViewer.imageInfo.faceIndex;
        // Face index -1 or -2 skips initialisation entirely: no progress is shown, the mode stays
        // Manual and auto removal never runs.
        if (f != -1 && f != -2) {
            this.showProgress();
            Globals.log("[PimpleRemovalPanel][initVenusHelper] getOriginalBuffer enter imageID:" + imageId);
            // The image buffer is fetched at scale 1.0 and held until the helper answers; every
            // callback path releases it.
            final RenderResult original = ViewEngine.getInstance().getImageBuffer(imageId, 1.0, null);
            Globals.log("[PimpleRemovalPanel][initVenusHelper] getOriginalBuffer leave");
            this.venusHelper.initBeautify(original, this.imageViewer, new VenusHelper.ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean obj) {
                    original.release();
                    // A false result throws a RuntimeException from inside the callback, after the
                    // buffer has been released.
                    if (!obj) {
                        Log.i("BC_LOG", "[initVenusHelper] mVenusHelper.initBeautify fail");
                        throw new RuntimeException("UNEXPECTED ERROR: mVenusHelper.initBeautify fail");
                    }
                    PimpleRemovalPanel.this.hideProgress();
                    // Switches to Auto without animation, which leaves the auto panel's visibility
                    // alone and shows no tip, then starts auto removal.
                    PimpleRemovalPanel.this.setMode(Mode.Auto, false);
                    PimpleRemovalPanel.this.runSpotRemovalAuto();
                }

                @Override
                public void onCancel() {
                    Log.i("BC_LOG", "[initVenusHelper] mVenusHelper.initBeautify has been canceled unexpectedly");
                    original.release();
                    PimpleRemovalPanel.this.hideProgress();
                }

                @Override
                public void onError(Exception e) {
                    original.release();
                    PimpleRemovalPanel.this.hideProgress();
                }
            });
        }
    }

    private void runSpotRemovalAuto() {
        // autoApplied is set and the toggle shown as on before the helper works; cancel and error
        // below set it back.
        this.autoApplied = true;
        this.setButtonsEnabled(false);
        this.updateToggleState();
        this.showProgress();
        this.venusHelper.applySpotRemovalAuto(new VenusHelper.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean obj) {
                PimpleRemovalPanel.this.setButtonsEnabled(true);
                PimpleRemovalPanel.this.hideProgress();
                // The onResult value is not checked. When the panel is resumed, the scan animation
                // plays; otherwise the buttons and buffers are restored directly, since no
                // animation will do it.
                if (PimpleRemovalPanel.this.isResumed()) {
                    PimpleRemovalPanel.this.startSpotAnimation();
                } else {
                    PimpleRemovalPanel.this.updateBottomButtons(true);
                    PimpleRemovalPanel.this.resetImageBuffers();
                }
            }

            // Both failure paths undo autoApplied, refresh the toggle and release the UI; the
            // viewer buffers are not reloaded.
            @Override
            public void onCancel() {
                Log.i("BC_LOG", "[initVenusHelper] mVenusHelper.applySpotRemovalAuto has been canceled unexpectedly");
                PimpleRemovalPanel.this.autoApplied = false;
                PimpleRemovalPanel.this.updateToggleState();
                PimpleRemovalPanel.this.setButtonsEnabled(true);
                PimpleRemovalPanel.this.hideProgress();
            }

            @Override
            public void onError(Exception e) {
                PimpleRemovalPanel.this.autoApplied = false;
                PimpleRemovalPanel.this.updateToggleState();
                PimpleRemovalPanel.this.setButtonsEnabled(true);
                PimpleRemovalPanel.this.hideProgress();
            }
        });
    }

    private void showProgress() {
        // The waiting cursor is tied to the edit activity, and hideProgress removes it through the
        // same context.
        this.globals.getDialogUtils().showDefaultWaitingCursor(this.globals.getEditViewActivity());
    }

    private void hideProgress() {
        this.globals.getDialogUtils().hideFromContext(this.globals.getEditViewActivity());
    }

    private void releaseVenusCallback() {
        if (this.venusHelper != null) {
            // Clearing the helper's callback is the last teardown step, after any pending edit has
            // been handed to the edit view.
            this.venusHelper.setCallback(null);
        }
    }

    private void releaseResources() {
        this.setButtonEnabled(ButtonType.APPLY, false);
        this.clearListeners();
        this.statusListener = null;
        // The feature set chosen in initViews is released, and feature points are hidden before
        // zoom is reset.
        StatusManager.getInstance().releaseFeatureSet(ImageViewer.FeatureSets.PimpleSet);
        this.imageViewer.setFeaturePtVisibilityAndUpdate(false);
        ((PanZoomViewer)this.imageViewer).resetZoom();
        // The current view is reloaded with the reset zoom while the viewer reference is still
        // held; the field is cleared right after.
        ImageLoader.BufferLoadOptions options = new ImageLoader.BufferLoadOptions();
        options.forceUpdate = true;
        this.imageViewer.loadBuffer(ImageLoader.BufferName.curView, options);
        this.imageViewer = null;
        // restoreViewer comes before applyPendingEdit, and pendingEdit is cleared so the edit is
        // handed over only once.
        EditViewActivity editActivity = this.globals.getEditViewActivity();
        if (editActivity != null) {
            editActivity.restoreViewer();
            if (this.pendingEdit) {
                editActivity.applyPendingEdit();
                this.pendingEdit = false;
            }
        }
        this.releaseVenusCallback();
    }

    /**
     * The touch listener goes on at registration, so the panel captures touches from the start
     * until a status flag says otherwise.
     */
    private void registerStatusListener() {
        StatusManager.getInstance().addFlagListener(this.statusListener);
        if (this.touchTarget != null) {
            this.touchTarget.setOnTouchListener(this.touchListener);
        }
    }

    @Override
    protected void onCompareStart() {
        if (effectCallback != null) {
            effectCallback.onEffectStart();
        }
    }

    @Override
    protected void onCompareEnd() {
        if (effectCallback != null) {
            effectCallback.onEffectStop();
        }
    }

    /**
     * Reverses registerStatusListener: the flag listener is removed and touches are no longer
     * consumed.
     */
    private void unregisterStatusListener() {
        StatusManager.getInstance().removeFlagListener(this.statusListener);
        if (this.touchTarget != null) {
            this.touchTarget.setOnTouchListener(null);
        }
    }

    private void onEnterEdit() {

    }

    private void onLeaveEdit() {

    }

    private class PanelStatusListener implements StatusManager.FlagListener {

        /**
         * A true lock calls setTouchEnabled(false), which removes the consuming listener and
         * clickability unless an edit is pending; false restores them.
         */
        @Override
        public void onFlag(boolean lock) {
            PimpleRemovalPanel.this.setTouchEnabled(!lock);
        }
    }

    private void applyBufferToFeature(RenderResult image) {
        // The status for the current image is cast to EffectStatus, and the buffer becomes the
        // result of its current step.
        long id = StatusManager.getInstance().getCurrentImageId();
        EffectStatus st = (EffectStatus) StatusManager.getInstance().getImageStatus(id);
        st.setResult(st.getCurrentStep(), image);
    }

    private RenderResult scaleBufferToDisplay(RenderResult image) {
        // The reference buffer is fetched at scale 1.0 only for its size and is released at once.
        RenderResult preview = ViewEngine.getInstance().getImageBuffer(StatusManager.getInstance().getCurrentImageId(), 1.0, null);
        int previewWidth = (int) preview.getWidth();
        int previewHeight = (int) preview.getHeight();
        preview.release();
        int imageWidth = (int) image.getWidth();
        int imageHeight = (int) image.getHeight();
        // The smaller ratio keeps the aspect ratio and fits inside both bounds. For example, a
        // 1000x800 reference and a 2000x1000 image give min(0.5, 0.8) = 0.5, so the result is
        // 1000x500.
        float scaleFactor = Math.min((float) previewWidth / imageWidth,
                (float) previewHeight / imageHeight);
        return ViewEngine.getInstance().scaleBuffer(image, scaleFactor);
    }

    private void setMode(Mode mode, boolean animated) {
        switch (mode) {
            case Manual:
                this.mode = Mode.Manual;
                // Manual registers the helper's listeners so the helper can act on the image
                // directly; Auto unregisters them so only the toggle edits.
                venusHelper.registerListeners();
                this.animateSelector(true);
                this.updateSizeLevelSelection();
                break;
            case Auto:
                this.mode = Mode.Auto;
                venusHelper.unregisterListeners();
                this.animateSelector(false);
                this.updateToggleState();
                break;
        }
        // The auto panel is only touched when animated, while the manual panel's visibility is set
        // on every call.
        if (animated) {
            this.autoPanel.setVisibility(this.mode == Mode.Auto ? View.VISIBLE : View.INVISIBLE);
        }
        this.manualPanel.setVisibility(this.mode == Mode.Manual ? View.VISIBLE : View.INVISIBLE);
        // The tip is shown only in Manual mode, and only on user-driven switches.
        if (animated) {
            EditViewActivity editActivity = Globals.getInstance().getEditViewActivity();
            if (editActivity != null) {
                editActivity.setTipVisible(this.mode == Mode.Manual, true);
            }
        }
    }

    // Waits for layout of the texts and the selector before moving the selector under the chosen text
    private void animateSelector(final boolean manual) {
        // Returns quietly when any of the three views is missing from the layout.
        if (this.selectorView == null || this.autoTextView == null || this.manualTextView == null) {
            return;
        }
        int selectorWidth = this.selectorView.getWidth();
        int manualWidth = this.manualTextView.getWidth();
        // Each zero width defers the work to a one-shot layout listener that removes itself and
        // retries, so the selector is only measured after layout.
        if (manualWidth == 0) {
            this.manualTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    PimpleRemovalPanel.this.animateSelector(manual);
                }
            });
            return;
        }
        int autoWidth = this.autoTextView.getWidth();
        if (autoWidth == 0) {
            this.autoTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    PimpleRemovalPanel.this.animateSelector(manual);
                }
            });
            return;
        }
        if (selectorWidth == 0) {
            this.selectorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    PimpleRemovalPanel.this.animateSelector(manual);
                }
            });
            return;
        }
        // The selector takes the wider of the two labels in both modes, so its width does not jump
        // when switching.
        int targetWidth = Math.max(manualWidth, autoWidth);
        View targetText = manual ? this.manualTextView : this.autoTextView;
        View targetPanel = (View) targetText.getParent();
        // getWidth ignores scale, so the ratio is always taken from the selector's laid-out width.
        float scaleX = (float) targetWidth / selectorWidth;
        // Centres a targetWidth-wide bar under the label's parent, using integer division. For
        // example, left 300, width 200 and targetWidth 80 give 100 + 300 - 40 = 360.
        float transX = targetPanel.getWidth() / 2 + targetPanel.getLeft() - targetWidth / 2;
        this.selectorView.animate().cancel();
        // Pivot 0 makes the scale grow from the left edge, so translationX sets the bar's left
        // edge.
        this.selectorView.setPivotX(0);
        this.selectorView.setScaleX(scaleX);
        // A visible selector slides over 200 ms; the first placement jumps into position and then
        // becomes visible.
        if (this.selectorView.getVisibility() == View.VISIBLE) {
            this.selectorView.animate().translationX(transX).setDuration(200).start();
        } else {
            this.selectorView.setScaleX(scaleX);
            this.selectorView.setTranslationX(transX);
            this.selectorView.setVisibility(View.VISIBLE);
        }
    }

    private void startSpotAnimation() {
        EditViewActivity editActivity = Globals.getInstance().getEditViewActivity();
        if (editActivity != null) {
            Fragment fragment = editActivity.getCurrentFragment();
            if (fragment != null) {
                // The edit activity's current fragment view hosts the overlay; without an
                // activity, fragment or view nothing is shown, and the buttons stay as they were.
                final ViewGroup container = (ViewGroup)fragment.getView();
                if (container != null) {
                    this.updateBottomButtons(false);
                    // animating is set before the overlay is built, because its animators start
                    // only while the flag holds.
                    this.animating = true;
                    this.showSpotView(this.getFragmentManager(), editActivity, container);
                }
            }
        }
    }

    public void cleanupSpotViews() {
        // Listeners are removed before cancelling, because cancel would fire end callbacks that
        // start the fade or restore the buttons.
        if (this.spotAnimatorSet != null) {
            this.spotAnimatorSet.removeAllListeners();
            this.spotAnimatorSet.cancel();
        }
        if (this.fadeAnimator != null) {
            this.fadeAnimator.removeAllListeners();
            this.fadeAnimator.cancel();
        }
        // Container may stay null; removeSpotView then skips removing the overlay but still
        // removes the fragment and clears animating.
        ViewGroup container = null;
        EditViewActivity editActivity = Globals.getInstance().getEditViewActivity();
        if (editActivity != null) {
            Fragment fragment = editActivity.getCurrentFragment();
            if (fragment != null && fragment.getView() != null) {
                container = (ViewGroup)fragment.getView();
            }
        }
        this.removeSpotView(this.getFragmentManager(), container);
    }

    /**
     * True from startSpotAnimation until removeSpotView; the scan and fade start and their end
     * handlers only act while it holds.
     */
    private boolean animating = false;

    private void showSpotView(final FragmentManager fragmentManager, final Context context, final ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The overlay is inflated against the container but added to it by hand below.
        this.spotOverlayView = inflater.inflate(R.layout.fragment_spot_view, container, false);
        this.scanLineView = this.spotOverlayView.findViewById(R.id.spotScanLine);

        // The spot view is looked up by id in the given fragment manager after the overlay layout
        // is inflated.
        this.spotView = (SpotView) fragmentManager.findFragmentById(R.id.spotView);
        container.addView(this.spotOverlayView);

        this.spotView.setListener(new SpotView.SpotListener() {
            @Override
            public void onReady() {
                // The animators are built in a posted runnable; the scan line's travel is read
                // from the overlay's height at that point.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        spotAnimatorSet = new AnimatorSet();
                        // Start shows the detecting message. Cancel and repeat hide it, and a
                        // normal end finishes the scan and starts the fade while animating holds.
                        spotAnimatorSet.addListener(new ViewAnimationUtils.AnimationCallback() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                if (infoTextView != null)
                                    showInfoText(true, false, 0, R.color.face_detect_detecting);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                showInfoText(false, false, 0, 0);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                                showInfoText(false, false, 0, 0);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (animating) {
                                    spotView.finishScan();
                                    fadeOutSpotView(fragmentManager, container);
                                }
                            }
                        });

                        // The scan line moves from the top to the overlay's full height.
                        ObjectAnimator scanLineAnimation = ObjectAnimator.ofFloat(scanLineView, View.TRANSLATION_Y, 0, spotOverlayView.getHeight());
                        scanLineAnimation.setInterpolator(new LinearInterpolator());

                        // Progress from 0 to 1 is sent to the spot view on each frame.
                        ValueAnimator spotAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
                        spotAnimation.setTarget(spotView);
                        spotAnimation.setInterpolator(new LinearInterpolator());
                        spotAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                spotView.setProgress((Float) animation.getAnimatedValue());
                            }
                        });

                        // Both animations run together for 2000 ms with linear timing, so the scan
                        // line and spot progress stay in step.
                        spotAnimatorSet.setDuration(2000);
                        spotAnimatorSet.playTogether(scanLineAnimation, spotAnimation);
                        // The start is skipped if cleanup cleared animating before the runnable
                        // ran.
                        if (animating)
                            spotAnimatorSet.start();
                    }
                });
            }

            @Override
            public void onClosed() {
                // Closing the spot view removes the overlay and brings the bottom controls back.
                removeSpotView(fragmentManager, container);
                updateBottomButtons(true);
            }
        });
    }

    private void fadeOutSpotView(final FragmentManager fragmentManager, final ViewGroup container) {
        // Fades the whole overlay from opaque to clear over 2000 ms.
        this.fadeAnimator = ObjectAnimator.ofFloat(spotOverlayView, "alpha", 1.0f, 0f);
        this.fadeAnimator.setDuration(2000);
        this.fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        this.fadeAnimator.addListener(new ViewAnimationUtils.AnimationCallback() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Buffers are reloaded as the fade starts, so the edited image appears under the
                // fading overlay.
                resetImageBuffers();
                if (infoTextView != null) {
                    // The message depends on whether the helper found any spots.
                    int resId = venusHelper != null && venusHelper.getSpotCount() > 0 ? R.string.Blemish_Removal_Auto_Remove_Complete : R.string.no_blemish_found;
                    showInfoText(false, true, resId, R.color.face_detect_detected);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                showInfoText(false, false, 0, 0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                showInfoText(false, false, 0, 0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the fade ends normally, the overlay goes away and the controls and message
                // line are restored.
                if (animating) {
                    removeSpotView(fragmentManager, container);
                    updateBottomButtons(true);
                    showInfoText(false, false, 0, 0);
                }
            }
        });
        if (this.animating) {
            this.fadeAnimator.start();
        }
    }

    private void removeSpotView(final FragmentManager fragmentManager, final ViewGroup container) {
        // The listener is cleared before removal, so onClosed cannot call back into this method.
        if (fragmentManager != null && this.spotView != null) {
            this.spotView.setListener(null);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(this.spotView);
            // commitAllowingStateLoss lets removal go ahead even after the activity's state has
            // been saved, as can happen from onPause.
            ft.commitAllowingStateLoss();
        }
        if (container != null && spotOverlayView != null) {
            container.removeView(spotOverlayView);
        }
        // Clearing animating makes any pending start or end handler do nothing.
        this.animating = false;
    }

    /**
     * true enables apply and compare and shows the current mode's panel and the mode switch; false
     * disables them and hides all three with GONE. For example, true in Auto shows the auto panel
     * and hides the manual panel.
     */
    public void updateBottomButtons(boolean animated) {
        setButtonEnabled(ButtonType.APPLY, animated);
        setButtonEnabled(ButtonType.COMPARE, animated);
        if (this.autoPanel != null) {
            this.autoPanel.setVisibility(animated ? (this.mode == Mode.Auto ? View.VISIBLE : View.GONE) : View.GONE);
        }
        if (this.manualPanel != null) {
            this.manualPanel.setVisibility(animated ? (this.mode == Mode.Manual ? View.VISIBLE : View.GONE) : View.GONE);
        }
        if (this.autoManualButton != null) {
            this.autoManualButton.setVisibility(animated ? View.VISIBLE : View.GONE);
        }
    }

    public void resetImageBuffers() {
        // Only the current view is force-reloaded; the fast background and cached image use
        // default options.
        ImageLoader.BufferLoadOptions curViewoptions = new ImageLoader.BufferLoadOptions();
        curViewoptions.forceUpdate = true;
        if (this.imageViewer != null) {
            this.imageViewer.loadBuffer(ImageLoader.BufferName.curView, curViewoptions);
            this.imageViewer.loadBuffer(ImageLoader.BufferName.fastBg, new ImageLoader.BufferLoadOptions());
            this.imageViewer.loadBuffer(ImageLoader.BufferName.cachedImage, new ImageLoader.BufferLoadOptions());
        }
    }

    /**
     * Zero colorId or resId keeps the current colour or text. keep with showHide fades in over 200
     * ms from alpha 0; keep alone shows at once; showHide alone fades out over 2000 ms and then
     * sets GONE; neither hides at once.
     */
    public void showInfoText(final boolean keep, boolean showHide, int resId, int colorId) {
        if (this.infoTextView != null) {
            if (colorId != 0)
                this.infoTextView.setTextColor(Globals.getColorCompat(colorId));
            if (resId != 0)
                this.infoTextView.setText(globals.getString(resId));
            if (keep) {
                if (showHide) {
                    this.infoTextView.setAlpha(0);
                    this.infoTextView.animate().alpha(1).setDuration(200).setListener(new ViewAnimationUtils.AnimationCallback() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            PimpleRemovalPanel.this.infoTextView.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    this.infoTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (showHide) {
                    this.infoTextView.setAlpha(1);
                    this.infoTextView.animate().alpha(0).setDuration(2000).setListener(new ViewAnimationUtils.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            PimpleRemovalPanel.this.infoTextView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    this.infoTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Auto and Manual pick which panel shows and whether the helper's listeners are registered.
     */
    private static enum Mode {

        Auto,

        Manual,
    }
}
