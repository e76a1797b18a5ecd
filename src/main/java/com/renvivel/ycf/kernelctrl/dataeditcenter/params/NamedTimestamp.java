/*
 * Mutable public name and time pair; being final, no subclass can override how copy() behaves.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public final class NamedTimestamp implements CopyableParam
{
    public String name;
    public long   time;

    // Copying shares this instance.
    @Override
    public CopyableParam copy()
    {
        return this;
    }
}
