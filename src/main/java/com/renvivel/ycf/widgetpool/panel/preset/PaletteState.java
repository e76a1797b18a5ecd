/*
 * Holds a list of color groups and a dirty flag that callers set and read through setDirty and
 * isDirty.
 */
package com.renvivel.ycf.widgetpool.panel.preset;

import java.util.List;

public class PaletteState
{
    private List<ColorGroup> groups;
    private boolean dirty;

    public List<ColorGroup> getGroups()
    {
        return groups;
    }

    public void setLocked(boolean locked) {}

    public boolean isDirty()
    {
        return dirty;
    }

    public void setDirty(boolean b)
    {
        dirty = b;
    }
}
