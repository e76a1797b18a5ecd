/*
 * Bundles a DevelopSetting, its original setting, a label list and a ByteBuffer as public mutable
 * fields; copy() always throws UnsupportedOperationException, so it cannot be duplicated.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;

import java.nio.ByteBuffer;
import java.util.List;

public class DevelopParam implements CopyableParam
{
    public DevelopSetting setting;
    public DevelopSetting originalSetting;
    public List<String> labels;
    public ByteBuffer data;

    @Override
    public CopyableParam copy()
    {
        throw new UnsupportedOperationException();
    }
}
