/*
 * Plain data holder for one frame: descriptive fields, a list of asset items, a border resource,
 * and four edge values that computeRect turns into a Rect for a concrete frame size. The nested
 * classes share FrameResource's source and Padding. FrameAsset adds file, folder, size and colour
 * details, and Border adds nothing.
 */
package com.renvivel.ycf.kernelctrl.frameComposer;

import android.graphics.Rect;

import java.util.ArrayList;

public class FrameData {

    public ArrayList<FrameAsset> items;
    public Border border;
    public String title;
    public double ratio;
    public String format;
    public String path;

    public int left;

    public int top;

    public int right;

    public int bottom;

    public String type;

    /**
     * Leaves every field at its default (null, 0 or 0.0) so it can be filled in field by field.
     */
    public FrameData(){
    }

    /**
     * Passes the frame size and the stored edges to FrameXmlParser.createRect in the argument
     * order top, right, left, bottom.
     */
    public Rect computeRect(int frameWidth, int frameHeight)
    {
        return FrameXmlParser.createRect(frameWidth, frameHeight, top, right, left, bottom);
    }


    public static class FrameResource
    {
        public String source;
        public Padding padding;
    }

    public static class Padding
    {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public static class FrameAsset extends FrameResource
    {
        public String fileName;
        public String folder;
        public int width;
        public int height;
        public String colorMode;
        public String sourceName;
        public String sourceType;
    }

    public static class Border extends FrameResource{}

    /**
     * Sets only the four descriptive fields; items, border, the edges and type keep their
     * defaults.
     */
    public FrameData(final String title, final double ratio, final String path, final String format) {
        this.title = title;
        this.ratio = ratio;
        this.path = path;
        this.format = format;
    }
}
