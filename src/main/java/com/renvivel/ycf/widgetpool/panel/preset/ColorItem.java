/*
 * Wraps an ARGB color int with a name, flags and X/Y offsets, and caches its red, green and blue
 * channels once when built. Equality and hashCode use only the color int, so two items with the
 * same color but different names or flags are equal and share a hash. clone copies through the
 * copy constructor, which derives the channels again.
 */
package com.renvivel.ycf.widgetpool.panel.preset;

import android.graphics.Color;

public class ColorItem
{
    private int color;
    private String name;
    private int flags;

    static class ColorOffsets
    {
        int offsetX;
        int offsetY;
    }

    private ColorOffsets offsets = new ColorOffsets();

    private Integer red = null;
    private Integer green = null;
    private Integer blue = null;

    public ColorItem(int color)
    {
        this.flags = 0;
        this.color = color;

        extractChannels(color);
    }

    /**
     * Splits the color with android.graphics.Color, storing any channel outside 0 to 255 as 0.
     * Example: 0xFF336699 gives red 51, green 102 and blue 153.
     */
    private void extractChannels(int color)
    {
        int nRed = Color.red(color);
        int nGreen = Color.green(color);
        int nBlue = Color.blue(color);

        red = (nRed > -1 && nRed < 256) ? nRed : 0;
        green = (nGreen > -1 && nGreen < 256) ? nGreen : 0;
        blue = (nBlue > -1 && nBlue < 256) ? nBlue : 0;
    }

    /**
     * A null source yields color 0, no name, flags 0 and zero offsets; alpha is kept because the
     * whole color int is copied.
     */
    public ColorItem(ColorItem source)
    {
        flags = source == null ? 0 : source.getFlags();
        color = source == null ? 0 : source.getColor();
        name = source == null ? null : source.getName();
        offsets.offsetY = source == null ? 0 : source.getOffsetY();
        offsets.offsetX = source == null ? 0 : source.getOffsetX();

        extractChannels(color);
    }

    public ColorItem clone()
    {
        return new ColorItem(this);
    }

    public Integer getBlue()
    {
        return blue;
    }

    public int getColor()
    {
        return color;
    }

    /**
     * Eight upper-case hex digits including alpha; a negative int prints as its unsigned bits, so
     * 0xFF336699 gives "FF336699".
     */
    public String getHexString()
    {
        return String.format("%08X", (0xFFFFFFFF & color));
    }

    public Integer getGreen()
    {
        return green;
    }

    @Override
    public boolean equals(Object frhs)
    {
        if (frhs == this)
            return true;

        if (!(frhs instanceof ColorItem))
        {
            return false;
        }

        ColorItem rhs = (ColorItem)frhs;

        return this.color == rhs.getColor();
    }

    public int getFlags()
    {
        return flags;
    }

    public String getName()
    {
        return name;
    }

    public int getOffsetX()
    {
        return offsets.offsetX;
    }

    @Override
    public int hashCode()
    {
        return color;
    }

    public int getOffsetY()
    {
        return offsets.offsetY;
    }

    public Integer getRed()
    {
        return red;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }
}
