/*
 * Runs the text-bubble editing panel: a three-tab bar (font, color, bubble) whose selection goes
 * to a TextBubblePreviewView controller, which shows the matching sub menu, while the panel shows
 * or hides the color, border and on/off buttons for that mode. The controller arrives through
 * setTextBubbleController, which links it back to this panel and makes a mask view clickable only
 * while the controller reports itself enabled. Views are looked up in onActivityCreated, so
 * rootView from onCreateView must already exist. The starting tab depends on whether the hosting
 * activity's intent carries a downloaded-template extra, and Apply runs the controller's
 * applyImage and refreshes the panel when that completes.
 */
package com.renvivel.ycf.widgetpool.panel.textbubblepanel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.kernelctrl.font.FontCache;
import com.renvivel.ycf.widgetpool.common.SwipeTabBar;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.renvivel.ycf.widgetpool.panel.framepanel.FramePanel;
import com.renvivel.ycf.widgetpool.textbubble.TextBubblePreviewView;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;

public class TextBubblePanel extends BaseEffectFragment implements SwipeTabBar.OnTabChangeListener {

    private SwipeTabBar tabBar;
    private View colorFontBtn;
    private View borderFontBtn;
    private View onOffBtnContainer;
    private View onOffBtn;

    /**
     * May be null; every use in this class checks it first, so until a controller is set the panel
     * only switches tabs visually.
     */
    private TextBubblePreviewView textBubbleController;
    /**
     * Stays null until a recognised tab is selected with a controller present;
     * updateModeVisibility treats null like FONT_MODE and hides all three buttons.
     */
    private TextBubbleMode currentMode;
    private View deleteModeMask;

    public enum TextBubbleMode {
        FONT_MODE,
        COLOR_MODE,
        BUBBLE_MODE
    }

    /**
     * Reads rootView from onCreateView and the fragment view, so it can only run from
     * onActivityCreated. deleteModeMask is assigned here, which is why the controller's enabled
     * callback ignores calls made before this runs.
     */
    private void initViews() {
        setupControls(SliderMode.SLIDER_NONE, ButtonMode.BTN_HIDE, ButtonMode.BTN_HIDE);
        setupTopToolBar(this, R.string.panel_title_text_bubble);
        setButtonEnabled(ButtonType.APPLY, true);
        deleteModeMask = getView().findViewById(R.id.tbPanelDeleteModeMask);

        tabBar = (SwipeTabBar) rootView.findViewById(R.id.BubbleTextOptionTabBar);
        tabBar.setOnTabChangeListener(this);

        final View extendFunctionPanel = rootView.findViewById(R.id.ExtendFunctionPanel);
        extendFunctionPanel.setVisibility(View.VISIBLE);

        colorFontBtn = rootView.findViewById(R.id.ColorFontBtn);
        borderFontBtn = rootView.findViewById(R.id.BorderFontBtn);

        onOffBtnContainer = rootView.findViewById(R.id.OnOffBtnContainer);
        onOffBtn = rootView.findViewById(R.id.OnOffBtn);

    }

    /**
     * FONT_MODE or a null mode hides all three; COLOR_MODE shows the color and border buttons, and
     * BUBBLE_MODE shows only the on/off container.
     */
    private void updateModeVisibility(TextBubbleMode textBubbleMode){
        colorFontBtn.setVisibility((textBubbleMode == TextBubbleMode.COLOR_MODE) ? View.VISIBLE : View.GONE);
        borderFontBtn.setVisibility((textBubbleMode == TextBubbleMode.COLOR_MODE) ? View.VISIBLE : View.GONE);
        onOffBtnContainer.setVisibility((textBubbleMode == TextBubbleMode.BUBBLE_MODE) ? View.VISIBLE : View.GONE);
    }

    public int getPanelHeight() {
        return Globals.getDimensionPixelSize(R.dimen.t83dp);
    }

    public void setTextBubbleController(final TextBubblePreviewView textBubble) {
        textBubbleController = textBubble;
        if (textBubbleController != null) {
            textBubbleController.setPanel(this);
            textBubbleController.setListener(new TextBubblePreviewView.OnEnabledChangedListener() {
                @Override
                public void onEnabledChanged(boolean enabled) {
                    // A change reported before initViews has found the mask is dropped.
                    if (null == deleteModeMask) {
                        return;
                    }

                    if (enabled) {
                        // While enabled, tapping the mask refreshes the sub menu
                        deleteModeMask.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                // Read again at click time, since a later setTextBubbleController
                                // call can replace or clear the field.
                                if (null != textBubbleController) {
                                    textBubbleController.refreshSubMenu();
                                }
                            }
                        });
                    } else {
                        // Setting a click listener makes a view clickable, but clearing it does
                        // not undo that, so setClickable(false) is needed for taps to stop being
                        // consumed by the mask.
                        deleteModeMask.setOnClickListener(null);
                        deleteModeMask.setClickable(false);
                    }
                }
            });
        }
    }

    @Override
    public void onTabSelected(View tab, int position, Object id) {
        // Without a controller the tab change is ignored entirely: currentMode and the button
        // visibility stay as they were.
        if (textBubbleController == null) {
            return;
        }
        int tabId = tab.getId();
        if (tabId == R.id.BubbleTextFont) {
            currentMode = TextBubbleMode.FONT_MODE;
            textBubbleController.showFontMenu();
        } else if (tabId == R.id.BubbleTextColor) {
            currentMode = TextBubbleMode.COLOR_MODE;
            textBubbleController.showColorMenu();
        } else if (tabId == R.id.BubbleTextBubble) {
            currentMode = TextBubbleMode.BUBBLE_MODE;
            textBubbleController.showOnOffMenu();
        }
        // An unrecognised tab id leaves currentMode at its previous value, so the buttons keep
        // matching the last known mode.
        updateModeVisibility(currentMode);
    }

    @Override
    public void setToolBarListener(ToolBarHost toolBarHost) {
        if (textBubbleController != null) {
            // The callback closes the panel and its sub menu as Close does and hides the busy
            // indicator shown below. With no controller, nothing is applied and no indicator appears.
            textBubbleController.applyImage(new FramePanel.OnFinishCallback() {
                @Override
                public void onComplete() {
                    refresh();
                    Globals.getInstance().getDialogUtils().hideFromContext(getActivity());
                }
            });
            Globals.getInstance().getDialogUtils().showDefaultWaitingCursor(getActivity());
        }
    }

    @Override
    public void refresh() {
        updateToolBarState();
        if (textBubbleController != null) {
            textBubbleController.hideSubMenu();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        resetBottomToolBar();
        FontCache.getInstance().downloadDefaultFonts();

        // Index and mode go as a pair: 2 with BUBBLE_MODE by default, switched to 0 with FONT_MODE
        // only when the hosting EditViewActivity is known and its intent has no
        // downloaded-template extra.
        int tabIndex = 2;
        TextBubbleMode textBubbleMode = TextBubbleMode.BUBBLE_MODE;
        if(this.editViewActivity != null) {
            final EditViewActivity.EditDownloadedExtra extra =
                    (EditViewActivity.EditDownloadedExtra) this.editViewActivity.getIntent().getSerializableExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");

            if(extra == null){
                tabIndex = 0;
                textBubbleMode = TextBubbleMode.FONT_MODE;
            }
        }

        // Visibility is set here from the chosen starting mode; currentMode itself is written only
        // by onTabSelected.
        updateModeVisibility(textBubbleMode);
        tabBar.selectTab(tabIndex, false, false, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        globals = Globals.getInstance();
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        rootView = inflater.inflate(R.layout.text_bubble_panel, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearListeners();
    }
}
