/*
 * Base for effect panels. A subclass sets rootView and globals, calls setupControls to bind its
 * own close and apply buttons and the activity's compare, fine-tune, value-text and slider views,
 * then calls setupTopToolBar to register with the top tool bar. Clicks are routed to TopToolBar,
 * and the compare touch listener drives the onCompareStart and onCompareEnd hooks that subclasses
 * override. setButtonEnabled, setSliderProgress and setMaskVisible adjust the bound views while
 * the panel is open. clearListeners unbinds them again, and onDetach unlocks the bottom tool bar
 * when no panel is current.
 */
package com.renvivel.ycf.widgetpool.panel;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.widgetpool.common.SliderValueText;
import com.renvivel.ycf.widgetpool.common.VerticalSeekBar;
import com.renvivel.ycf.widgetpool.toolbar.BottomToolBar;
import com.renvivel.ycf.widgetpool.toolbar.TopToolBar;

public abstract class BaseEffectFragment extends Fragment implements EffectPanelListener
{
    public enum ButtonMode
    {
        BTN_SHOW,
        BTN_HIDE
    }

    public enum ButtonType
    {
        APPLY,
        CLOSE,
        COMPARE
    }

    /**
     * Chooses where setupControls looks for the slider: the panel's own layout, or the horizontal
     * or vertical slider in EditViewActivity; SLIDER_NONE binds no slider.
     */
    public enum SliderMode
    {
        SLIDER_NONE,
        SLIDER_IN_PANEL,
        SLIDER_IN_EDIT_VIEW,
        SLIDER_IN_EDIT_VIEW_VERTICAL
    }

    protected Globals globals;

    protected TopToolBar topToolBar;
    protected BottomToolBar bottomToolBar;

    protected SliderValueText sliderValueText;

    protected EditViewActivity editViewActivity;

    protected View rootView; // Panel.
    protected View sliderPanel;

    protected View closeButton;
    protected View applyButton;
    protected View compareButton;
    protected View fineTuneButton;

    protected SeekBar seekBar;
    protected VerticalSeekBar verticalSeekBar;

    /**
     * Compare press state: touching is set while a press is active, and touchPointerId holds the
     * pointer that started it, so only that pointer can end the comparison.
     */
    protected Boolean touching = false;
    protected int touchPointerId;

    /**
     * When false, a click on the apply button acts as close instead of apply;
     * setButtonEnabled(APPLY, ...) sets it.
     */
    private boolean applyIsConfirm = true;

    /**
     * Overlay from the panel layout; a click on it hides it and dismisses the dialog touch mask.
     */
    private View maskView;

    /**
     * Casts to whatever type the caller assigns the result to, so a wrong type fails with
     * ClassCastException at that call; getView() is null before the fragment's view exists.
     */
    @SuppressWarnings("unchecked")
    protected final <V extends View> V findView(final int id)
    {
        return (V) getView().findViewById(id);
    }

    /**
     * Does nothing unless the subclass has set rootView and globals first. Views that are not
     * found are skipped. compareMode and fineTuneMode set the compare and fine-tune visibility.
     */
    protected void setupControls(SliderMode sliderMode, ButtonMode compareMode, ButtonMode fineTuneMode)
    {
        if (rootView == null || globals == null)
        {
            return;
        }

        // The top tool bar is a separate fragment found by its container id; close and apply
        // clicks do nothing while it is null.
        FragmentManager fm = getFragmentManager();
        if (fm != null)
        {
            Fragment fragment = fm.findFragmentById(R.id.topToolBar);
            topToolBar = (TopToolBar)fragment;
        }

        closeButton = rootView.findViewById(R.id.toolBarCloseBtn);
        if (closeButton != null)
        {
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (topToolBar != null)
                    {
                        topToolBar.onBackClick();
                    }
                }
            });
        }

        applyButton = rootView.findViewById(R.id.toolBarApplyBtn);
        if (applyButton != null)
        {
            applyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (topToolBar != null)
                    {
                        // Apply confirms only while applyIsConfirm holds; otherwise it behaves
                        // like close, and only if the close button is enabled or absent.
                        if (applyIsConfirm)
                        {
                            topToolBar.onApplyClick();
                        }
                        else if (isCloseEnabled())
                        {
                            topToolBar.onBackClick();
                        }
                    }
                }
            });
        }

        // in EditViewActivity
        editViewActivity = globals.getEditViewActivity();

        // These views are looked up in the activity, not in this panel, so they outlive it;
        // clearListeners hides them and removes their listeners.
        if (editViewActivity != null)
        {
            compareButton = editViewActivity.findViewById(R.id.FeatureRoomCompareBtn);
            if (compareButton != null)
            {
                compareButton.setVisibility(compareMode == ButtonMode.BTN_SHOW ?
                        View.VISIBLE : View.GONE);
                compareButton.setOnTouchListener(compareTouchListener);
            }

            fineTuneButton = editViewActivity.findViewById(R.id.EditViewFineTuneBtn);
            if (fineTuneButton != null)
            {
                fineTuneButton.setVisibility(fineTuneMode == ButtonMode.BTN_SHOW ?
                        View.VISIBLE : View.GONE);
                // Each setup starts with fine-tune unselected; a click toggles it through the
                // overridable setFineTuneSelected.
                fineTuneButton.setSelected(false);
                fineTuneButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        setFineTuneSelected(!fineTuneButton.isSelected());
                    }
                });
            }

            sliderValueText = (SliderValueText)editViewActivity.findViewById(R.id.effectPercentage);
            if (sliderValueText != null)
            {
                sliderValueText.setDoubleTapAble(false);
            }
        }

        // One slider is bound per mode: a horizontal SeekBar for SLIDER_IN_EDIT_VIEW and
        // SLIDER_IN_PANEL, a VerticalSeekBar for the vertical mode; the edit-view modes bind
        // nothing without the activity.
        if (sliderMode == SliderMode.SLIDER_IN_EDIT_VIEW && editViewActivity != null)
        {
            seekBar = (SeekBar)editViewActivity.findViewById(R.id.EffectSeekBar);
            sliderPanel = editViewActivity.findViewById(R.id.SliderPanel);
        }
        else if (sliderMode == SliderMode.SLIDER_IN_EDIT_VIEW_VERTICAL && editViewActivity != null)
        {
            verticalSeekBar = (VerticalSeekBar)editViewActivity.findViewById(R.id.VerticalEffectSeekBar);
            sliderPanel = editViewActivity.findViewById(R.id.VerticalSliderPanel);
        }
        else if (sliderMode == SliderMode.SLIDER_IN_PANEL)
        {
            seekBar = (SeekBar)rootView.findViewById(R.id.beautifierSettingSlider);
            sliderPanel = rootView.findViewById(R.id.beautifierSubPanel);
        }

        if (sliderPanel != null)
        {
            sliderPanel.setVisibility(View.VISIBLE);
        }

        maskView = rootView.findViewById(R.id.disable_function_mask);
        if (maskView != null)
        {
            maskView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setMaskVisible(false);
                    DialogUtils2.dismissTouchMask();
                }
            });
        }
    }

    /**
     * Makes panel the receiver of top tool bar callbacks and shows the bar with its controls
     * hidden; a titleRsrcId of 0 sets no title. Depends on setupControls having found topToolBar,
     * and the viewport call runs even when it is null.
     */
    protected void setupTopToolBar(EffectPanelListener panel, final int titleRsrcId)
    {
        if (topToolBar != null)
        {
            topToolBar.setPanel(panel);

            TopToolBar.ToolBarState tbState = new TopToolBar.ToolBarState();
            tbState.visible = true;
            tbState.controlsVisible = false;
            if (titleRsrcId != 0)
            {
                tbState.title = globals.getString(titleRsrcId);
            }
            topToolBar.applyState(tbState);
        }

        StatusManager.getInstance().applyViewport(4, 4, 4, 4, 4);
    }

    /**
     * Moves the slider that setupControls bound; its change listener sees fromUser false.
     */
    protected void setSliderProgress(int progress)
    {
        // The horizontal slider takes precedence if both are bound; with neither bound the call
        // does nothing.
        if (seekBar != null)
        {
            seekBar.setProgress(progress);
        }
        else if (verticalSeekBar != null)
        {
            verticalSeekBar.setProgress(progress);
        }
    }

    /**
     * A panel without a close button counts as closable.
     */
    protected boolean isCloseEnabled()
    {
        return closeButton == null || closeButton.isEnabled();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // The bottom bar is unlocked only when no panel is current. The reference is dropped
        // afterwards, so updateToolBarState skips it until setBottomToolBar is called again.
        boolean backToBottomToolBar = StatusManager.getInstance()
                .getCurrentPanel() == StatusManager.Panel.PANEL_NONE;

        if (backToBottomToolBar)
        {
            resetBottomToolBar();
        }

        bottomToolBar = null;
    }

    public void resetBottomToolBar()
    {
        if (bottomToolBar != null)
        {
            bottomToolBar.setLocked(false);
        }
    }

    /**
     * APPLY leaves the button enabled and only records whether a click confirms or closes; CLOSE
     * and COMPARE set the view's enabled state. Before setupControls, or for a button the layout
     * lacks, nothing changes.
     */
    public void setButtonEnabled(ButtonType button, boolean enabled)
    {
        if (button == ButtonType.APPLY)
        {
            if (applyButton != null)
            {
                applyIsConfirm = enabled;
                applyButton.setEnabled(true);
            }
        }
        else if (button == ButtonType.CLOSE)
        {
            if (closeButton != null)
            {
                closeButton.setEnabled(enabled);
            }
        }
        else if (button == ButtonType.COMPARE)
        {
            if (compareButton != null)
            {
                compareButton.setEnabled(enabled);
            }
        }
    }

    public void setBottomToolBar(Fragment fragment)
    {
        this.bottomToolBar = (BottomToolBar)fragment;
    }

    /**
     * Hides the top bar under the bottom bar's mode title and shows the bottom bar with its panel
     * cleared. stopFaceDetection stays true when there is no bottom bar or the mode is
     * FACE_BEAUTIFY: FACE_BEAUTIFY gives applyViewport(0, 0, 0, 0, 0), and any other mode gives
     * applyViewport(0, 4, 0, 0, 4).
     */
    protected void updateToolBarState()
    {
        if (topToolBar != null && bottomToolBar != null)
        {
            TopToolBar.ToolBarState tbState = new TopToolBar.ToolBarState();
            tbState.visible = false;
            tbState.title = bottomToolBar.getModeTitle();

            topToolBar.applyState(tbState);
        }

        boolean stopFaceDetection = true;

        if (bottomToolBar != null)
        {
            BottomToolBar.VisibilityState vis = new BottomToolBar.VisibilityState();
            vis.visible = true;
            vis.clearPanel = true;
            bottomToolBar.onPanelStateChanged(vis);

            stopFaceDetection = bottomToolBar.getMode() == BottomToolBar.BottomMode.FACE_BEAUTIFY;
        }

        int int_stopFaceDetection = stopFaceDetection ? 0 : 4;

        StatusManager
            .getInstance()
            .applyViewport(0, int_stopFaceDetection, 0, 0, int_stopFaceDetection);
    }

    public void setMaskVisible(boolean visible)
    {
        if (maskView != null)
        {
            maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // in EditViewActivity
    protected void setFineTuneSelected(boolean selected)
    {
        if (fineTuneButton != null)
        {
            fineTuneButton.setSelected(selected);
        }
    }

    /**
     * Example: finger A down starts the compare and records A's id; finger B down is ignored
     * because touching is set; B up is ignored because its id differs; A up ends the compare.
     * Returning false leaves every event to the view's own handling.
     */
    protected View.OnTouchListener compareTouchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {
            if (editViewActivity == null)
            {
                return false;
            }

            int action = event.getActionMasked();

            int pointerId;

            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (!touching)
                    {
                        touchPointerId = event.getPointerId(event.getActionIndex());
                        editViewActivity.setOriginalTextVisible(true);
                        touching = true;
                        onCompareStart();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    pointerId = event.getPointerId(event.getActionIndex());
                    if (touching && pointerId == touchPointerId)
                    {
                        editViewActivity.setOriginalTextVisible(false);
                        touching = false;
                        onCompareEnd();
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Hook called once the original text is shown at the start of a compare press; empty by
     * default.
     */
    protected void onCompareStart()
    {
    }

    /**
     * Hook called once the original text is hidden again.
     */
    protected void onCompareEnd()
    {
    }

    /**
     * Hook run when the picture is flung (velocities in pixels per second); empty by default.
     */
    public void onFling(android.graphics.PointF downTouchPoint, float velocityX, float velocityY)
    {
    }

    /**
     * Reverses setupControls: hides the compare, fine-tune and slider views, unregisters from the
     * top tool bar, and removes the click, touch and seek listeners so the activity's views stop
     * calling into this panel. The horizontal slider's max goes back to 100.
     */
    protected void clearListeners()
    {
        if (compareButton != null)
        {
            compareButton.setVisibility(View.GONE);
            compareButton.setOnTouchListener(null);
        }

        if (fineTuneButton != null)
        {
            fineTuneButton.setVisibility(View.GONE);
            fineTuneButton.setOnClickListener(null);
            fineTuneButton.setSelected(false);
        }

        if (topToolBar != null)
        {
            topToolBar.setPanel(null);
        }

        if (sliderPanel != null)
        {
            sliderPanel.setVisibility(View.GONE);
        }

        if (seekBar != null)
        {
            seekBar.setMax(100);
            seekBar.setOnSeekBarChangeListener(null);
        }

        if (closeButton != null)
        {
            closeButton.setOnClickListener(null);
        }

        if (applyButton != null)
        {
            applyButton.setOnClickListener(null);
        }

        if (maskView != null)
        {
            maskView.setOnClickListener(null);
        }
    }
}
