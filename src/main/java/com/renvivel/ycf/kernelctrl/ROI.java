/*
 * Holds an integer rectangle (left, top, width, height) plus a float angle that defaults to 0, in
 * a serializable form. Only the four rectangle values have getters and setters, and only they
 * reach native code through toNativeRoi. The angle is set only at construction and is visible only
 * in toString.
 */
package com.renvivel.ycf.kernelctrl;

import com.torletro.youcammakeup.jniproxy.ImageRoi;

import java.io.Serializable;

/**
 * Manages the regions of interest (ROI).
 */
public class ROI implements Serializable {
    /**
     * A fixed serial id, so serialized ROI objects stay readable while it is unchanged.
     */
    private static final long serialVersionUID = 1;

    private int left, top, width, height;

    private float angle = 0;

    public ROI(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public ROI(int left, int top, int width, int height, float angle) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.angle = angle;
    }

    /**
     * Copies all five fields, angle included; roi must not be null.
     */
    public ROI(ROI roi) {
        left = roi.left;
        top = roi.top;
        width = roi.width;
        height = roi.height;
        angle = roi.angle;
    }

    /**
     * Builds a new ImageRoi from the four rectangle values on each call; the angle is not passed.
     */
    public ImageRoi toNativeRoi() {
        return new ImageRoi(left, top, width, height);
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "ROI: (left,top,width,height,angle)=(" +
                left + "," +
                top + "," +
                width + "," +
                height + "," +
                angle + ")";
    }
}
