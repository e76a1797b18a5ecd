package com.renvivel.ycf.widgetpool.gpuimageviewer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImagePanZoomViewer;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.widgetpool.panel.coloreffectpanel.ColorEffectPanel;

/**
 * The viewer page of the auto-beautifier screen: shows the current image in a GPU image viewer and
 * renders the colour effect that the panel below it picks. setPanelFragment hands the panel to this
 * page; a ColorEffectPanel then tells this page (its effect listener) its picks and its busy state.
 */
public class GPUImageViewerFragment extends Fragment implements ColorEffectPanel.ColorEffectListener {
    private GPUImagePanZoomViewer viewer = null;
    private Fragment panelFragment = null;
    private GLViewEngine.EffectParam pendingEffect = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gpu_image_viewer_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewer = (GPUImagePanZoomViewer) getView().findViewById(R.id.gpuImageViewer);
        // The first effect picked before the viewer existed is shown now; else the image as it is.
        GLViewEngine.EffectParam effect = pendingEffect;
        pendingEffect = null;
        showEffect(effect != null && effect.developSetting != null ? effect.developSetting : DevelopSetting.createDefault(), effect != null ? effect.strength : 1.0);
    }

    @Override
    public void onDestroyView() {
        if (panelFragment instanceof ColorEffectPanel) {
            ((ColorEffectPanel) panelFragment).setEffectListener(null);
        }
        viewer = null;
        super.onDestroyView();
    }

    /** The panel shown below this page; a colour effect panel reports its picks here. */
    public void setPanelFragment(Fragment fragment) {
        panelFragment = fragment;
        if (fragment instanceof ColorEffectPanel) {
            ((ColorEffectPanel) fragment).setEffectListener(this);
        }
    }

    private void showEffect(DevelopSetting setting, double strength) {
        if (viewer == null) {
            return;
        }
        viewer.showImage(StatusManager.getInstance().getCurrentImageId(), setting, strength, true, false,
                GLViewEngine.EffectParam.ExtraFunc.None);
    }

    @Override
    public void applyEffect(GLViewEngine.EffectParam param) {
        if (viewer == null) {
            pendingEffect = param;
            return;
        }
        showEffect(param.developSetting != null ? param.developSetting : DevelopSetting.createDefault(), param.strength);
    }

    /** While the panel loads its effects the viewer takes no touches. */
    @Override
    public void onPanelBusy() {
        if (viewer != null) {
            viewer.setEnabled(false);
        }
    }

    @Override
    public void onPanelIdle() {
        if (viewer != null) {
            viewer.setEnabled(true);
        }
    }
}
