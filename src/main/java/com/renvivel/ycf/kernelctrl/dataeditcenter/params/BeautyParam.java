/*
 * Immutable beauty-filter setting made of a name, an enabled flag, a filter type and an effect
 * mode, all final and set once by the four-argument constructor that the other two chain into;
 * copy() passes all four fields back into it.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

import com.torletro.clgpuimage.IBeautyFilter2;

public class BeautyParam implements CopyableParam
{
    private final String name;
    private final boolean enabled;
    private final IBeautyFilter2.FilterType filterType;
    private final IBeautyFilter2.EffectMode effectMode;

    /**
     * Chains through the three-argument constructor, leaving name, filterType and effectMode null
     * and enabled false.
     */
    public BeautyParam() {
        this(null, false, null);
    }

    public IBeautyFilter2.EffectMode getEffectMode() {
        return effectMode;
    }

    public IBeautyFilter2.FilterType getFilterType() {
        return filterType;
    }

    @Override
    public CopyableParam copy()
    {
        return new BeautyParam(name, enabled, filterType,effectMode);
    }

    public BeautyParam(String name, boolean enabled, IBeautyFilter2.FilterType filterType)
    {
        this(name,enabled,filterType,null);
    }

    public BeautyParam(String name, boolean enabled, IBeautyFilter2.FilterType filterType,IBeautyFilter2.EffectMode effectMode)
    {
        this.name = name;
        this.enabled = enabled;
        this.filterType = filterType;
        this.effectMode = effectMode;
    }
}
