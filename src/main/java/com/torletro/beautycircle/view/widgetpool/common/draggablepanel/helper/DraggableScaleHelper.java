package com.torletro.beautycircle.view.widgetpool.common.draggablepanel.helper;

import android.view.View;

/**
 * Size and scale of the dragged view of a DraggableView: its full size (as laid out), its size
 * when scaled down by the view's scale factors, and the pivot that keeps it anchored to the
 * bottom-right corner (less the margins) while it shrinks.
 */
public class DraggableScaleHelper {
    private final View view;
    private final View parent;
    private float xScaleFactor = 2f;
    private float yScaleFactor = 2f;
    private int marginRight;
    private int marginBottom;

    public DraggableScaleHelper(View view, View parent) {
        this.view = view;
        this.parent = parent;
    }

    public static void applyAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(Math.max(0f, Math.min(1f, alpha)));
        }
    }

    public void setScaleFactors(float xScaleFactor, float yScaleFactor) {
        this.xScaleFactor = xScaleFactor;
        this.yScaleFactor = yScaleFactor;
    }

    public void setMargins(int marginRight, int marginBottom) {
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    /** Width of the view as laid out (not scaled). */
    public int getOriginalWidth() {
        return view.getWidth();
    }

    /** Height of the view as laid out (not scaled). */
    public int getOriginalHeight() {
        return view.getHeight();
    }

    /** Width of the view when fully scaled down. */
    public int getViewWidth() {
        return (int) (getOriginalWidth() / xScaleFactor);
    }

    /** Height of the view when fully scaled down. */
    public int getViewHeight() {
        return (int) (getOriginalHeight() / yScaleFactor);
    }

    /** Scales the view for a vertical drag offset (0 at the top, 1 at the bottom). */
    public void applyScale(float offset) {
        view.setPivotX(view.getWidth() - marginRight);
        view.setPivotY(view.getHeight() - marginBottom);
        view.setScaleX(1f - offset * (1f - 1f / xScaleFactor));
        view.setScaleY(1f - offset * (1f - 1f / yScaleFactor));
    }

    /** Restores the full size. */
    public void resetScale() {
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

    /** Left of the visible (scaled) view, in the parent. */
    public float getVisibleLeft() {
        return view.getLeft() + view.getPivotX() * (1f - view.getScaleX());
    }

    /** Right of the visible (scaled) view, in the parent. */
    public float getVisibleRight() {
        return getVisibleLeft() + view.getWidth() * view.getScaleX();
    }

    /** The visible view's centre is in the left quarter of the parent (or beyond it). */
    public boolean isNextToLeftBound() {
        return (getVisibleLeft() + getVisibleRight()) / 2f < parent.getWidth() * 0.25f;
    }

    /** The visible view's centre is in the right quarter of the parent (or beyond it). */
    public boolean isNextToRightBound() {
        return (getVisibleLeft() + getVisibleRight()) / 2f > parent.getWidth() * 0.75f;
    }
}
