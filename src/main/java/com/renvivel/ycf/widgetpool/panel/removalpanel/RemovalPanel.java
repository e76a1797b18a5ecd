package com.renvivel.ycf.widgetpool.panel.removalpanel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.ContentAwareFill;
import com.renvivel.ycf.widgetpool.panel.BaseEffectFragment;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;

/**
 * Object removal panel: while it is shown, the brush strokes on the edit view go to
 * ContentAwareFill, which fills the brushed area and sets this panel's buttons by name.
 */
public class RemovalPanel extends BaseEffectFragment {

    private final ContentAwareFill contentAwareFill = ContentAwareFill.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        globals = Globals.getInstance();
        // rootView must be set before onActivityCreated runs setupControls.
        rootView = inflater.inflate(R.layout.panel_removal, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupControls(SliderMode.SLIDER_NONE, ButtonMode.BTN_SHOW, ButtonMode.BTN_HIDE);
        setupTopToolBar(this, 0);
        contentAwareFill.setPanel(this);
        contentAwareFill.registerTouchListeners();
        contentAwareFill.startFillSession();
    }

    /**
     * Shows or hides a button ("Apply" or "Close") and sets whether it acts; other names are
     * ignored.
     */
    public void setButtonState(String name, boolean visible, boolean enabled) {
        final View button = "Apply".equals(name) ? applyButton : "Close".equals(name) ? closeButton : null;
        if (button == null) {
            return;
        }
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        setButtonEnabled("Apply".equals(name) ? ButtonType.APPLY : ButtonType.CLOSE, enabled);
    }

    /** Apply: ending the fill session commits the filled image. */
    @Override
    public void setToolBarListener(ToolBarHost host) {
        contentAwareFill.stopFillSession();
        updateToolBarState();
    }

    @Override
    public void refresh() {
        updateToolBarState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentAwareFill.unregisterTouchListeners();
        contentAwareFill.setPanel(null);
        clearListeners();
    }
}
