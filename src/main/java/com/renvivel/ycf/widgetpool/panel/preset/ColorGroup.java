/*
 * Holds one panel's list of ColorItem entries, its index, and a private copy of GroupSettings that
 * supplies the label and visibility. The list is kept as given, so getColors returns the
 * constructor's own list and any later changes to that list show up here.
 */
package com.renvivel.ycf.widgetpool.panel.preset;

import com.renvivel.ycf.kernelctrl.status.StatusManager;

import java.util.List;

public class ColorGroup
{
    List<ColorItem> colors;
    int index = -1;
    private GroupSettings settings;

    private StatusManager.Panel panel;

    public StatusManager.Panel getPanel()
    {
        return panel;
    }

    public ColorGroup(StatusManager.Panel panel, List<ColorItem> colors, int index, GroupSettings settings)
    {
        this.panel = panel;
        this.colors = colors;
        this.index = index;
        // Copying means later edits to the caller's settings object leave this group unchanged.
        this.settings = new GroupSettings(settings);
    }

    public int getColorCount()
    {
        return colors.size();
    }

    public List<ColorItem> getColors()
    {
        return colors;
    }

    public boolean isVisible()
    {
        if (settings == null)
        {
            return false;
        }

        return settings.visible;
    }

    public String getLabel()
    {
        if (settings == null)
        {
            return GroupSettings.EMPTY;
        }

        return settings.label;
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * Label, visibility and weight for a group; a new instance starts with an empty label, not
     * visible, and BestFacePresets.DEFAULT_WEIGHT.
     */
    public static class GroupSettings
    {
        public String label;
        public boolean visible;
        float weight;

        public static String EMPTY = "";

        public GroupSettings()
        {
            label = EMPTY;
            weight = BestFacePresets.DEFAULT_WEIGHT;
        }

        public GroupSettings(GroupSettings source)
        {
            visible = source.visible;
            weight = source.weight;
            label = source.label;
        }
    }
}
