package com.renvivel.ycf.widgetpool.panel.effectpanel;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.SmartFocusHelper;

/**
 * The smart-focus mask editor of the Effect panel. Effect.switchMaskMode(GET_ORI_MASK) loads the
 * region mask for editing and places this fragment into effectPanelEditorArea. Strokes on the image
 * add to or erase from the mask (SmartFocusHelper's brush state); undo and redo step through the
 * strokes. Apply keeps the edited mask (CLEAR_ORI_FEATHER_MASK saves it as the new feathered mask);
 * cancel or back restores the mask saved on entry (GET_ORI_FEATHER_MASK). Either way Effect leaves
 * the editor mode through switchMaskMode and re-applies the effect.
 */
public class EffectEditorFragment extends Fragment {
    private Effect effectPanel;
    private View brushBtn, eraserBtn, undoBtn, redoBtn, applyBtn, cancelBtn;
    private boolean closing = false;

    public void setEffectPanel(Effect effect) {
        effectPanel = effect;
        if (effect != null)
            effect.setEditorFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.effect_editor_panel, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root = getView();
        brushBtn = root.findViewById(R.id.effectEditorBrushBtn);
        eraserBtn = root.findViewById(R.id.effectEditorEraserBtn);
        undoBtn = root.findViewById(R.id.effectEditorUndoBtn);
        redoBtn = root.findViewById(R.id.effectEditorRedoBtn);
        applyBtn = root.findViewById(R.id.effectEditorApplyBtn);
        cancelBtn = root.findViewById(R.id.effectEditorCancelBtn);
        brushBtn.setOnClickListener(clickListener);
        eraserBtn.setOnClickListener(clickListener);
        undoBtn.setOnClickListener(clickListener);
        redoBtn.setOnClickListener(clickListener);
        applyBtn.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);

        SmartFocusHelper helper = Globals.getInstance().getSmartFocusHelper();
        helper.setEffectPanel(this);
        helper.register();
        selectBrush(SmartFocusHelper.brushMode.ADD_BRUSH_STATE);
        updateUndoRedoButtons(helper.isActionEnabled("Undo"), helper.isActionEnabled("Redo"), true);
    }

    @Override
    public void onDestroyView() {
        SmartFocusHelper helper = Globals.getInstance().getSmartFocusHelper();
        helper.unregister();
        helper.setEffectPanel(null);
        super.onDestroyView();
    }

    /** Called by SmartFocusHelper after each stroke, undo or redo; enabled false greys both out. */
    public void updateUndoRedoButtons(boolean canUndo, boolean canRedo, boolean enabled) {
        if (undoBtn != null)
            undoBtn.setEnabled(enabled && canUndo);
        if (redoBtn != null)
            redoBtn.setEnabled(enabled && canRedo);
    }

    /** Back (the top tool bar's back or the device key) leaves the editor without keeping the edits. */
    public void onBack() {
        close(SmartFocusHelper.editGetMaskMode.GET_ORI_FEATHER_MASK);
    }

    private void selectBrush(SmartFocusHelper.brushMode mode) {
        Globals.getInstance().getSmartFocusHelper().setBrushState(mode);
        brushBtn.setSelected(mode == SmartFocusHelper.brushMode.ADD_BRUSH_STATE);
        eraserBtn.setSelected(mode == SmartFocusHelper.brushMode.DEL_BRUSH_STATE);
    }

    private void close(SmartFocusHelper.editGetMaskMode mode) {
        if (closing)
            return;
        closing = true;
        Activity activity = getActivity();
        if (activity != null) {
            View area = activity.findViewById(R.id.effectPanelEditorArea);
            if (area != null)
                area.setVisibility(View.GONE);
        }
        if (getFragmentManager() != null)
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (effectPanel != null) {
            effectPanel.setEditorFragment(null);
            effectPanel.switchMaskMode(mode);
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SmartFocusHelper helper = Globals.getInstance().getSmartFocusHelper();
            int id = v.getId();
            if (id == R.id.effectEditorBrushBtn) {
                selectBrush(SmartFocusHelper.brushMode.ADD_BRUSH_STATE);
            } else if (id == R.id.effectEditorEraserBtn) {
                selectBrush(SmartFocusHelper.brushMode.DEL_BRUSH_STATE);
            } else if (id == R.id.effectEditorUndoBtn) {
                helper.undo();
            } else if (id == R.id.effectEditorRedoBtn) {
                helper.redo();
            } else if (id == R.id.effectEditorApplyBtn) {
                close(SmartFocusHelper.editGetMaskMode.CLEAR_ORI_FEATHER_MASK);
            } else if (id == R.id.effectEditorCancelBtn) {
                close(SmartFocusHelper.editGetMaskMode.GET_ORI_FEATHER_MASK);
            }
        }
    };
}
