/*
 * Immutable group of the four EyePoint corners of an eye region. Each corner is given to the
 * constructor and returned by its getter. References are stored as passed, with no null check and
 * no check of corner order.
 */
package com.torletro.youperfect.jniproxy;

/**
 * The four corners of an eye region.
 */
public class EyeRect {
    /**
     * EyePoint has only final fields, so a stored corner cannot change after construction.
     */
    private final EyePoint leftTop;
    private final EyePoint rightTop;
    private final EyePoint leftBottom;
    private final EyePoint rightBottom;

    public EyeRect(EyePoint leftTop, EyePoint rightTop, EyePoint leftBottom, EyePoint rightBottom) {
        this.leftTop = leftTop;
        this.rightTop = rightTop;
        this.leftBottom = leftBottom;
        this.rightBottom = rightBottom;
    }

    public EyePoint getLeftTop() {
        return leftTop;
    }

    public EyePoint getRightTop() {
        return rightTop;
    }

    public EyePoint getLeftBottom() {
        return leftBottom;
    }

    public EyePoint getRightBottom() {
        return rightBottom;
    }
}
