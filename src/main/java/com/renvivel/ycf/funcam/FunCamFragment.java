/*
 * Gives fun-cam fragments a typed view lookup, plus the controller and its effect controller set
 * by attachController.
 */
package com.renvivel.ycf.funcam;

import android.app.Fragment;
import android.view.View;

public class FunCamFragment extends Fragment
{
    FunCamCtrl funCamCtrl;
    ApplyEffectCtrl applyEffectCtrl;

    final <V extends View> V findView(int resId)
    {
        return getView().findViewById(resId);
    }

    final void attachController(FunCamCtrl ctrl)
    {
        funCamCtrl = ctrl;
        applyEffectCtrl = ctrl.getEffectCtrl();
    }
}
