package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;

/**
 * The cutout mask preview: the setting for the area inside the mask (tinted) and the one for the
 * area outside it (as it is). copy() copies both settings.
 */
public class CutoutMaskParam implements CopyableParam
{
    private final DevelopSetting maskSetting;
    private final DevelopSetting originSetting;

    public CutoutMaskParam(DevelopSetting maskSetting, DevelopSetting originSetting)
    {
        this.maskSetting = maskSetting;
        this.originSetting = originSetting;
    }

    public DevelopSetting getMaskSetting()
    {
        return maskSetting;
    }

    public DevelopSetting getOriginSetting()
    {
        return originSetting;
    }

    @Override
    public CopyableParam copy()
    {
        return new CutoutMaskParam(maskSetting == null ? null : maskSetting.copy(),
                originSetting == null ? null : originSetting.copy());
    }
}
