/*
 * A fragment panel that reshapes faces in two modes. In Auto, a seek bar value is sent as a
 * strength to the reshape filter; in Manual, touch, move and scale events are routed to the manual
 * reshape listener. Showing the panel reloads the current view buffer and enters Auto. switchMode
 * swaps the visible controls, the touch delegate and the listeners, and slides a toolbar indicator
 * under the chosen tab. applyStrength disables Apply and Close while a reshape runs, and a
 * runnable posted 300 ms later enables them again. That runnable is posted after a failure, or
 * when a curView buffer arrives after an apply has finished.
 */
package com.renvivel.ycf.widgetpool.panel.reshape;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.torletro.youperfect.jniproxy.ImageBuffer;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.VenusHelper;
import com.renvivel.ycf.kernelctrl.ImageEventType;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageLoader;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomViewer;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.renvivel.ycf.widgetpool.panel.bestfacepanel.BestFaceDataCenter;
import com.renvivel.ycf.widgetpool.panel.bestfacepanel.BestFacePanelParams;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

public class FaceReshapePanel extends BaseReshapePanel implements StatusManager.BufferListener {


    public enum Mode {
        Auto,
        Manual;


    }


    /**
     * The mode picks the StatusManager panel id and decides whether createBestFaceTask builds any
     * parameters.
     */
    private Mode mode = Mode.Auto;
    private View manualReshapePanel;

    /**
     * True when no auto reshape started by a drag is in flight. User drags start a reshape only
     * while this is true. It becomes true again only after a successful result, so after a failure
     * only immediate requests apply.
     */
    private boolean applyPending = true;

    /**
     * The last strength sent to the filter. It also seeds the seek bar when Auto mode is entered.
     */
    private int strength = 35;

    private View autoTextView;
    private View manualTextView;
    private View toolBarSelector;
    /**
     * Set when a result that matches the slider arrives, and cleared by applyRunnable. It lets
     * onBuffer schedule the button update once per finished apply.
     */
    private boolean applyDone = false;

    /**
     * Decides whether applyRunnable enables Apply. It is cleared when an apply starts and set from
     * the strength on success.
     */
    private boolean hasAdjustment = false;


    private Runnable applyRunnable = new Runnable() {
        @Override
        public void run() {
            setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, hasAdjustment);
            setButtonEnabled(BaseEffectFragment.ButtonType.CLOSE, true);
            applyDone = false;
        }
    };

    /**
     * Only updates fields and does not switch views. Example: setMode(Auto, 50) sets strength to
     * 50, setMode(Auto, -1) keeps 35, and in Manual the param is ignored.
     */
    public void setMode(final Mode _mode, final int param) {
        mode = _mode;
        if (mode == Mode.Auto) {
            strength = (param == -1) ? strength : param;
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        titleResId = R.string.beautifier_face_reshape;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected StatusManager.Panel getPanel() {
        StatusManager.Panel panel;

        switch (mode) {
            case Manual:
                panel = StatusManager.Panel.PANEL_FACE_RESHAPE_MANUAL;
                break;
            case Auto:
            default:
                panel = StatusManager.Panel.PANEL_FACE_RESHAPE;
                break;
        }

        return panel;
    }


    @Override
    protected void applyEffect(final ImageBuffer renderer, final VenusHelper.ResultCallback<Boolean> callback) {
        // Nothing is applied until the reshape filter has been initialized.
        if (reshapeFilter.isInitialized()) {
            reshapeFilter.applyReshape(renderer, effectCallback);
        }
    }

    @Override
    protected void resetEffect() {
        // Restores the face features in the filter and deactivates the edit controller that
        // onActivityCreated activated.
        reshapeFilter.applyFaceFeatures();
        editController.setActive(false);
    }

    @Override
    protected BestFacePanelParams createBestFaceTask() {
        BestFacePanelParams params = null;
        // Only Auto builds parameters: a single effect at the current strength with skin tone
        // enabled. Manual returns null.
        switch (mode) {
            case Auto:
                final BestFaceDataCenter.BestFaceEffect.SkinToneSettings skinToneSettings = new BestFaceDataCenter.BestFaceEffect.SkinToneSettings();
                skinToneSettings.enabled = true;
                final List<BestFaceDataCenter.BestFaceEffect> effects = new ArrayList<>();
                effects.add(new BestFaceDataCenter.BestFaceEffect(getPanel(), null, strength, skinToneSettings));
                params = new BestFacePanelParams(effects);
                break;
            case Manual:
            default:
                break;
        }
        return params;
    }

    @Override
    protected void onPanelHidden() {
        StatusManager.getInstance().setCurrentFeatureSet(ImageViewer.FeatureSets.ReshapeSet);

        imageViewer.setEditing(false);

        // Removing the buffer listener here pairs with its registration in initViews, so onBuffer
        // stops once the panel is hidden.
        StatusManager.getInstance().removeBufferListener(this);

        super.onPanelHidden();
    }

    @Override
    protected void onPanelShown() {
        // Setup needs an attached activity, so nothing happens while the fragment is detached.
        if (getActivity() != null) {
            initAutoMode();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        manualReshapePanel = rootView.findViewById(R.id.panel_manual_reshape);
        // The manual controls start hidden; switchMode shows them when Manual is chosen.
        if (manualReshapePanel != null) {
            manualReshapePanel.setVisibility(View.GONE);
        }

        StatusManager.getInstance().addBufferListener(this);
    }

    @Override
    protected void updateFeaturePtVisibility(final boolean show) {
        super.updateFeaturePtVisibility(show);
        if (imageViewer != null) {
            imageViewer.setFeaturePtVisibilityAndUpdate(show);
        }
    }

    @Override
    public void onPanelEnter() {
        // Entry is passed to the base class only once the panel reports ready.
        if (isPanelReady()) {
            super.onPanelEnter();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        editController.setActive(true);

        if (rootView != null) {
            // Pressing the tab of the mode that is already active does nothing.
            rootView.findViewById(R.id.AutoManualBtn).setVisibility(View.VISIBLE);

            View autoButton = rootView.findViewById(R.id.bottomToolBarAutoBtn);
            View manualButton = rootView.findViewById(R.id.bottomToolBarManualBtn);
            autoTextView = rootView.findViewById(R.id.bottomToolBarAutoText);
            manualTextView = rootView.findViewById(R.id.bottomToolBarManualText);
            toolBarSelector = rootView.findViewById(R.id.bottomToolBarSelector);

            autoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!mode.equals(Mode.Auto)) {
                        switchMode(Mode.Auto);
                    }
                }
            });

            manualButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!mode.equals(Mode.Manual)) {
                        switchMode(Mode.Manual);
                    }
                }
            });
        }
    }

    private void initAutoMode() {
        // The seek bar listener is installed before switchMode sets the progress, so a
        // programmatic change triggers an immediate apply. The buffer is then force-reloaded
        // before Auto mode starts.
        setupSeekBar();
        if (imageViewer != null) {
            imageViewer.setFeatureSet(ImageViewer.FeatureSets.ReshapeSet);

            ImageLoader.BufferLoadOptions bufferLoadOptions = new ImageLoader.BufferLoadOptions();
            bufferLoadOptions.forceReload = true;
            imageViewer.reloadBuffer(ImageLoader.BufferName.curView, bufferLoadOptions);
        }
        switchMode(Mode.Auto);
    }

    private void applyStrength(final boolean immediate) {
        // Drag events are coalesced: while a reshape is in flight, non-immediate calls are
        // ignored.
        if (applyPending || immediate) {
            applyPending = false;
            strength = seekBar.getProgress();
            showProgress();

            View view = getView();
            // A pending applyRunnable is cancelled so it cannot enable the buttons in the middle
            // of a new apply.
            if (view != null)
                view.removeCallbacks(applyRunnable);

            hasAdjustment = false;
            setButtonEnabled(BaseEffectFragment.ButtonType.APPLY, false);
            setButtonEnabled(BaseEffectFragment.ButtonType.CLOSE, false);
            reshapeFilter.applyAutoReshape(strength, new VenusHelper.ResultCallback<Boolean>() {
                @Override
                public void onCancel() {
                    Log.e("BC_LOG", "[applyEffect] " + getPanel() + " has been canceled unexpectedly");
                    scheduleApplyRunnable();
                    hideProgress();
                }

                @Override
                public void onResult(final Boolean aBoolean) {
                    // If the slider moved while the reshape ran, this result is stale. Example: a
                    // run started at 35 and the slider is now 50, so a new run at 50 starts at
                    // once, with progress still shown and the buttons still disabled.
                    if (strength != seekBar.getProgress()) {
                        applyStrength(true);
                    } else {
                        if (aBoolean) {
                            updateButtonState();
                            hasAdjustment = hasAdjustmentValue();
                            // Immediate applies refresh the preview with false and then report
                            // onEffectApplied. Drag applies only refresh with true.
                            refreshPreview(!immediate);
                            if (immediate)
                                onEffectApplied();
                            applyPending = true;
                        } else {
                            Log.e("BC_LOG", "[applyEffect] " + getPanel() + " apply fail");
                            scheduleApplyRunnable();
                        }
                        // On success the buttons are not enabled directly here; that happens
                        // through onBuffer once the refreshed curView buffer arrives.
                        applyDone = true;
                        hideProgress();
                    }
                }

                @Override
                public void onError(final Exception ex) {
                    Log.e("BC_LOG", "[applyEffect] " + getPanel() + " error unexpectedly");
                    scheduleApplyRunnable();
                    hideProgress();
                }
            });
        }
    }

    @Override
    protected boolean hasChanges() {
        // One face at strength 0 counts as unchanged. Any other face count, or any nonzero
        // strength, counts as a change.
        return reshapeFilter.getFaceCount() != 1 || strength != 0;
    }

    @Override
    protected void updateButtonState() {
        // Face selection is offered only when face data exists and the face count is not exactly
        // one.
        selectFaceButton.setEnabled(reshapeFilter.hasFaceData() && reshapeFilter.getFaceCount() != 1);
        featurePointButton.setEnabled(reshapeFilter.hasFaceFeatures());
    }

    private boolean hasAdjustmentValue() {
        return strength != 0;
    }

    private void setupSeekBar() {
        // Touching the slider hides the feature points and shows the value text. Releasing it
        // hides the text and forces an apply of the final value.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                updateFeaturePtVisibility(false);
                if (sliderValueText != null) {
                    sliderValueText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                sliderValueText.setText(String.format("%d", progress));
                // Programmatic changes apply immediately. User drags go through the applyPending
                // gate.
                applyStrength(!fromUser);
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                if (sliderValueText != null) {
                    sliderValueText.setVisibility(View.GONE);
                }
                applyStrength(true);
            }
        });
    }

    private void switchMode(final Mode _mode) {
        switch (_mode) {
            case Auto: {
                mode = Mode.Auto;

                StatusManager.getInstance().setCurrentPanel(getPanel());

                // The face state is reset before the slider is restored to the saved strength.
                reshapeFilter.resetFaceState();
                sliderPanel.setVisibility(View.VISIBLE);
                manualReshapePanel.setVisibility(View.GONE);

                seekBar.setProgress(strength);
                sliderValueText.setSlider(seekBar);
                sliderValueText.setText(String.format("%d", strength));

                viewerController.touchHandler.setDelegate(ImageEventType.DEFAULT);
                // Each cast selects one listener kind, so all three registrations added in Manual
                // mode are removed.
                ImageEventType.getInstance().removeListener((ImageEventType.TouchListener) manualReshapeListener);
                ImageEventType.getInstance().removeListener((ImageEventType.MoveListener) manualReshapeListener);
                ImageEventType.getInstance().removeListener((ImageEventType.ScaleListener) manualReshapeListener);
                // Forced apply, because setProgress above triggers no apply when the value is
                // unchanged.
                applyStrength(true);

                alignToolbarIndicator(false);

                autoModeView.setVisibility(View.VISIBLE);
                updateFeaturePtVisibility(false);
            }
            break;
            case Manual: {
                mode = Mode.Manual;

                StatusManager.getInstance().setCurrentPanel(getPanel());

                sliderPanel.setVisibility(View.GONE);
                manualReshapePanel.setVisibility(View.VISIBLE);

                // The touch delegate and the three listener registrations here are undone in the
                // Auto branch.
                viewerController.touchHandler.setDelegate(ImageEventType.RESHAPE_TOUCH_DELEGATE);
                ImageEventType.getInstance().addListener((ImageEventType.TouchListener) manualReshapeListener);
                ImageEventType.getInstance().addListener((ImageEventType.MoveListener) manualReshapeListener);
                ImageEventType.getInstance().addListener((ImageEventType.ScaleListener) manualReshapeListener);
                updateButtonState();

                // Switch back to TouchSelect
                touchSelectButton.performClick();
                StatusManager.getInstance().refresh();

                alignToolbarIndicator(true);

                autoModeView.setVisibility(View.GONE);
                updateFeaturePtVisibility(false);
            }
            break;
            default:
            break;
        }
    }

    @Override
    public void onBuffer(ImageLoader.BufferName bufferName, Long version) {
        // Only the current view buffer, and only after a finished apply. Because applyRunnable
        // clears applyDone, later buffers do nothing until the next apply finishes.
        if (bufferName == ImageLoader.BufferName.curView && applyDone) {
            scheduleApplyRunnable();
        }
    }

    private void scheduleApplyRunnable() {
        View view = getView();
        if (view != null) {
            // Repeated calls within 300 ms collapse into one run, 300 ms after the last call.
            // Without a view nothing is posted and the buttons stay disabled.
            view.removeCallbacks(applyRunnable);
            view.postDelayed(applyRunnable, 300);
        }
    }

    private void alignToolbarIndicator(final boolean manual) {
        // Waits for layout: if any width is still 0, a one-shot layout listener retries the call,
        // so the indicator is placed once sizes are known.
        if (toolBarSelector == null || autoTextView == null || manualTextView == null) {
            return;
        }

        int selectedWidth = 0;

        int selectedTextViewWidth = toolBarSelector.getWidth();
        int manualTextWidth = manualTextView.getWidth();
        if (manualTextWidth == 0) {
            manualTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    alignToolbarIndicator(manual);
                }
            });
            return;
        }

        int autoTextWidth = autoTextView.getWidth();
        if (autoTextWidth == 0) {
            autoTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    alignToolbarIndicator(manual);
                }
            });
            return;
        }

        if (selectedTextViewWidth == 0) {
            toolBarSelector.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    alignToolbarIndicator(manual);
                }
            });
            return;
        }

        // Example: labels 80 and 120 wide and a selector 60 wide give scale 2.0. A tab parent at
        // left 200 and 300 wide gives 200 + 150 - 60 = 290, which centres the 120-wide bar in the
        // tab.
        selectedWidth = Math.max(manualTextWidth, autoTextWidth);
        View view = (manual) ? manualTextView : autoTextView;
        float scale = (float) selectedWidth / (float) selectedTextViewWidth;
        int tabLeft = ((View) view.getParent()).getLeft();
        int tabWidth = ((View) view.getParent()).getWidth();
        tabLeft += tabWidth / 2 - selectedWidth / 2;

        toolBarSelector.animate().cancel();
        // With the pivot at the left edge, scaling grows the bar rightwards, so translationX marks
        // its left edge.
        toolBarSelector.setPivotX(0);
        toolBarSelector.setScaleX(scale);
        // A visible indicator slides over 200 ms. A hidden one jumps into place and is then shown.
        if (toolBarSelector.getVisibility() == View.VISIBLE) {
            toolBarSelector.animate().translationX(tabLeft).setDuration(200).start();
        } else {
            toolBarSelector.setScaleX(scale);
            toolBarSelector.setTranslationX(tabLeft);
            toolBarSelector.setVisibility(View.VISIBLE);
        }
    }

}
