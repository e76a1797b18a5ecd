package com.renvivel.ycf.utility;

import android.graphics.Point;
import android.graphics.RectF;

/**
 * The class which provides utility methods for fitting content of a rectangle-like view into another with
 * retaining the aspect ratio of the content.
 *
 */
public class AspectFitUtils {
    /**
     * Computes a rect which contains the resized content size that fitting into the specified view size with
     * retaining the aspect ratio of the content, and this rect will be centered in the given view.
     *
     * @param viewWidth  Width of the view
     * @param viewHeight Height of the view
     * @param contentWidth  Width of the content
     * @param contentHeight Height of the content
     * @return The result rect
     */
    public static RectF computeCenteredRect(int viewWidth, int viewHeight, int contentWidth, int contentHeight) {
        final Point fitSize = computeFitSize(viewWidth, viewHeight, contentWidth, contentHeight);
        // Example: a 500x500 fit in a 1000x500 view gives left 250, top 0, and the rect
        // (250,0,750,500).
        final float left = Math.round((viewWidth - fitSize.x) / 2.0f);
        final float top = Math.round((viewHeight - fitSize.y) / 2.0f);
        return new RectF(left, top, fitSize.x + left, fitSize.y + top);
    }

    /**
     * Computes the content size that fitting into the specified view size with retaining the aspect ratio of the content.
     *
     * @param viewWidth  Width of the view
     * @param viewHeight Height of the view
     * @param contentWidth  Width of the content
     * @param contentHeight Height of the content
     * @return The result size
     */
    public static Point computeFitSize(int viewWidth, int viewHeight, int contentWidth, int contentHeight) {
        float destW = 1.0f, destH = 1.0f;
        // Horizontal and vertical scale factors; the smaller one limits the fit. Content sizes
        // must be positive, or the ratios become infinite or NaN.
        final float viewRatio = viewWidth / (float) contentWidth;
        final float photoRatio = viewHeight / (float) contentHeight;
        // Example: view 1000x500, content 400x400 gives 2.5 vs 1.25, so destW = 0.5 and the result
        // is 500x500.
        if (viewRatio < photoRatio) {
            // view is higher than photo
            destH = viewRatio / photoRatio;
        } else if (viewRatio > photoRatio) {
            // view is wider than photo
            destW = photoRatio / viewRatio;
        }

        final int destViewWidth = Math.round(viewWidth * destW);
        final int destViewHeight = Math.round(viewHeight * destH);

        return new Point(destViewWidth, destViewHeight);
    }
}
