/*
 * Keeps the state of a crop rectangle drawn over an image that may be rotated, and adjusts it as
 * corners are dragged or the whole rect is moved so that it stays within the rotated image's
 * edges. fitCropToImage and setFrameBounds set up the scaled image and frame geometry, resizeCrop
 * places a first rect of the current ratio, and createCorners must run before the drag and move
 * methods because they read and edit the corners array. Each drag or move applies a candidate rect
 * to cropBounds, asks checkLimits whether any crop corner passes the rotated image along the
 * crop's diagonals, and if so restores the previous rect and retries once with a step shortened by
 * computeLimitVector. Size limits come from one static Limits object shared by every CropState.
 */
package com.renvivel.ycf.widgetpool.croprotateview;

import com.renvivel.ycf.widgetpool.croprotateview.CropRotateUtility.BoundarySegment;
import com.renvivel.ycf.widgetpool.croprotateview.CropRotateUtility.CropModeName;
import com.renvivel.ycf.widgetpool.croprotateview.CropRotateUtility.CrossPointCalculation;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CropRotate {
    /**
     * Shared by every CropState; setFrameBounds, _setCornerX and _setCornerY read its maximum
     * dimensions, which stay at -1 until Limits.setMaxSize and Limits.update have run.
     */
    static Limits limits = new Limits();

    /**
     * A plain pair of double width and height values.
     */
    static class SizeD {
        double width, height;

        SizeD(double w, double h) {
            this.width = w;
            this.height = h;
        }
    }

    /**
     * Corner index could be followed:
     * 0           1
     * +-----------+
     * |           |
     * |           |
     * |           |
     * +-----------+
     * 3           2
     */
    static class Handle {
        double x;
        double y;
        /**
         * Selects the corner in the clockwise order drawn above; the drag methods pass it to
         * _setCornerX and _setCornerY.
         */
        int index;

        Handle(int index, double x, double y) {
            this.index = index;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * An inclusive pixel rectangle: right and bottom are the last covered column and row, so width
     * and height count both ends. Every field is -1 until set is called, and set never writes
     * ratio, so callers assign it themselves.
     */
    static class CropBounds {
        double left;
        double top;
        double right;
        double bottom;
        double width;
        double height;
        double ratio;

        CropBounds() {
            left = -1;
            top = -1;
            right = -1;
            bottom = -1;
            width = -1;
            height = -1;
            ratio = -1;
        }

        /**
         * Takes [left, top, right, bottom]; left and top are rounded up and clamped at 0, right
         * and bottom rounded down, so the stored rect stays within the given values. Example:
         * [10.3, -2, 109.7, 54] gives left 11, top 0, right 109, bottom 54, width 99, height 55.
         */
        void set(double[] r) {
            double l = r[0];
            double t = r[1];
            double ri = r[2];
            double b = r[3];
            left = l > 0 ? Math.ceil(l) : 0;
            right = Math.floor(ri);
            top = t > 0 ? Math.ceil(t) : 0;
            bottom = Math.floor(b);
            width = right - left + 1;
            height = bottom - top + 1;
        }
    }

    /**
     * Pairs a crop mode with its width-to-height ratio; CropState keeps one instance and
     * setCropMode overwrites it in place, so a reference returned by getCropMode sees later
     * changes.
     */
    static class CropModeRatio {
        CropModeName mode;
        double ratio;

        CropModeRatio(CropModeName mode, double ratio) {
            this.mode = mode;
            this.ratio = ratio;
        }
    }

    /**
     * How a corner drag is classified by moveAction; MOVE is set directly by moveCrop. checkLimits
     * skips all limit tests while the action is SHRINK.
     */
    enum CropRectAction {
        STRETCH,
        SHRINK,
        MOVE,
        OUTSIDE
    }

    /**
     * Returned by fitCropToImage: x, y, width and height are the scaled image rect, and
     * scaledWidth and scaledHeight the scaled size of the rotated image's bounding box.
     */
    static class CropResult {
        double x;
        double y;
        double width;
        double height;
        double scaledWidth;
        double scaledHeight;

        CropResult(double x, double y, double w, double h, double sw, double sh) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
            this.scaledWidth = sw;
            this.scaledHeight = sh;
        }
    }

    /**
     * Mutable crop session: the unrotated image rect plus rotateDegree give the image edges,
     * cropBounds holds the accepted crop rect, and corners is the working copy that drags edit
     * before the result is pushed back into cropBounds.
     */
    static class CropState {
        CropModeRatio cropMode;
        private CropBounds frameBounds;
        /**
         * The accepted crop rect; drags write a candidate here, test it with checkLimits and roll
         * back to the previous value when it fails.
         */
        CropBounds cropBounds;
        /**
         * Set by fitCropToImage and reused by resizeCrop when it scales the computed crop.
         */
        double scale;
        /**
         * Set at the start of each drag or move and reset to null before that call returns;
         * checkLimits reads it.
         */
        private CropRectAction action;
        /**
         * One flag per corner, 0 at (left, top) going clockwise, rebuilt by every checkLimits
         * call; true means that corner reaches past its limit point.
         */
        private boolean[] limitFlags;
        /**
         * Where each corner's diagonal through the crop center meets the image edge that bounds
         * it; filled by checkLimits only when rotated and not shrinking, and read by resizeCrop.
         */
        private CrossPointCalculation.CrossPoint[] limitPoints;
        /**
         * Working corners, clockwise from (left, top); getCornerRect turns them back into [left,
         * top, right, bottom].
         */
        private Corner[] corners;
        /**
         * After fitCropToImage, the scaled size of the rotated image's bounding box; corner edits
         * keep coordinates within [0, imageWidth - 1] and [0, imageHeight - 1].
         */
        private double imageWidth;
        private double imageHeight;
        /**
         * Set by resizeCrop to centre the crop inside the image area; moveAction adds them to the
         * crop center before measuring finger distances.
         */
        private double offsetX, offsetY;
        /**
         * The image rect before rotation; rotatedCorners turns it by rotateDegree to get the edges
         * used by checkLimits, computeLimitVector and updateBoundarySegments.
         */
        double rectX;
        double rectY;
        double rectW;
        double rectH;
        /**
         * Signed rotation; 0 turns off every limit check, and its sign picks the limit points in
         * checkLimits and the edge table in candidateSegments.
         */
        int rotateDegree;

        /**
         * Edges of the rotated image, rebuilt by updateBoundarySegments whenever the image rect
         * changes.
         */
        private BoundarySegment[] boundarySegments;
        /**
         * What getSideIndexes reports for the image center against boundarySegments; moveAction
         * treats a point with a different result as OUTSIDE. While empty, no point counts as
         * outside.
         */
        private int[] sideIndexes;

        CropState() {
            // Starts in FREE mode with that mode's ratio from the shared aspectRatios table.
            cropMode = new CropModeRatio(CropModeName.FREE, CropRotateUtility.aspectRatios.get(CropModeName.FREE));
            frameBounds = new CropBounds();
            cropBounds = new CropBounds();
            scale = 1.0;
            action = null;
            limitFlags = new boolean[]{false, false, false, false};
            limitPoints = new CrossPointCalculation.CrossPoint[0];
            // No corners until createCorners; the drag and move methods index corners[0] to
            // corners[3] and would throw ArrayIndexOutOfBoundsException before then.
            corners = new Corner[0];
            imageWidth = 0;
            imageHeight = 0;
            rectX = 0;
            rectY = 0;
            rectW = 0;
            rectH = 0;
            rotateDegree = 0;
            boundarySegments = new BoundarySegment[0];
            sideIndexes = new int[0];
        }

        /**
         * fitCropToImage later overwrites both values with the scaled rotated bounding box.
         */
        void setImageSize(double w, double h) {
            imageWidth = w;
            imageHeight = h;
        }

        /**
         * Also rebuilds the boundary segments with the current rotateDegree, so setRotateDegree
         * has to come first for the segments to match the new angle.
         */
        void setRect(double x, double y, double w, double h) {
            rectX = x;
            rectY = y;
            rectW = w;
            rectH = h;
            updateBoundarySegments();
        }

        /**
         * Converts x, y, w, h to inclusive edges, so w 100 at x 10 gives right 109, then derives
         * ratio from the rounded size.
         */
        void setCropBounds(double x, double y, double w, double h) {
            cropBounds.set(new double[]{x, y, x + w - 1, y + h - 1});
            cropBounds.ratio = (cropBounds.width / cropBounds.height);
        }

        CropModeRatio getCropMode() {
            return this.cropMode;
        }

        /**
         * Overwrites the shared CropModeRatio in place instead of replacing it.
         */
        void setCropMode(CropModeName mode, double ratio) {
            cropMode.mode = mode;
            cropMode.ratio = ratio;
        }

        /**
         * Only stores the angle; boundary segments keep the old angle until setRect or
         * fitCropToImage calls updateBoundarySegments.
         */
        void setRotateDegree(int degree) {
            rotateDegree = degree;
        }

        /**
         * Scales the image so that its rotated bounding box fits the frame and stores the scaled
         * image rect and box size. The long parameters imageWidth and imageHeight shadow the
         * fields of the same name, which are written through this at the end.
         */
        CropResult fitCropToImage(long frameWidth, long frameHeight, long imageWidth, long imageHeight) {
            // Without rotation the bounding box is the image itself.
            double fitWidth = imageWidth;
            double fitHeight = imageHeight;
            if (rotateDegree != 0) {
                // rotateDegree != 0: calculate the rotated image's W and H
                double[][] allp = CropRotateUtility.rotatedCorners(rotateDegree, 0, 0, imageWidth, imageHeight);
                double[] p0 = allp[0];
                double[] p1 = allp[1];
                double[] p2 = allp[2];
                double[] p3 = allp[3];
                double[] dx = new double[]{p0[0], p1[0], p2[0], p3[0]};
                double[] dy = new double[]{p0[1], p1[1], p2[1], p3[1]};
                // The bounding box is the spread of the four rotated corners on each axis, floored
                // to whole pixels.
                fitWidth = Math.floor(CropRotateUtility.maxOf(dx) - CropRotateUtility.minOf(dx));
                fitHeight = Math.floor(CropRotateUtility.maxOf(dy) - CropRotateUtility.minOf(dy));
            }
            // scale comes from the bounding box size rather than the raw image size.
            scale = CropRotateUtility.fitScale(fitWidth, fitHeight, frameWidth, frameHeight);
            double[] si = CropRotateUtility.toScaledRect(scale, imageWidth, imageHeight, imageWidth, imageHeight);
            double scaleW = fitWidth * scale;
            double scaleH = fitHeight * scale;
            // scaled crop's x|y|w|h
            rectX = Math.floor(si[0] + (scaleW - imageWidth) / 2.0);
            rectY = Math.floor(si[1] + (scaleH - imageHeight) / 2.0);
            rectW = Math.floor(si[2]);
            rectH = Math.floor(si[3]);
            // this is scaled rotated image's W and H
            this.imageWidth = Math.floor(fitWidth * scale);
            this.imageHeight = Math.floor(fitHeight * scale);
            // now we have crop rect, OK to update boundary segments
            updateBoundarySegments();
            // fit result
            return new CropResult(rectX, rectY, rectW, rectH, this.imageWidth, this.imageHeight);
        }

        /**
         * Sizes the frame region: the height follows the crop ratio for frameWidth through
         * getHeightByRatio and the shared maximum dimensions, except in ORIGINAL mode, which takes
         * the whole frame height; the result is fitted into the frame and stored with inclusive
         * right and bottom.
         */
        void setFrameBounds(long frameWidth, long frameHeight) {
            double[] maxDimens = limits.getMaxDimensions();
            double maxHeight = CropRotateUtility.getHeightByRatio(cropMode.ratio, frameWidth, maxDimens[0], maxDimens[1]);
            if (cropMode.mode == CropModeName.ORIGINAL) {
                maxHeight = frameHeight;
            }
            double[] fs = CropRotateUtility.toScaledRect(
                    CropRotateUtility.fitScale(frameWidth, maxHeight, frameWidth, frameHeight),
                    frameWidth,
                    maxHeight,
                    frameWidth,
                    frameHeight);
            // The minus 1 makes right and bottom the last covered pixel, as CropBounds.set
            // expects; x 0 with width 300 gives right 299.
            double r = fs[0] + fs[2] - 1, b = fs[1] + fs[3] - 1;
            frameBounds.set(new double[]{fs[0], fs[1], r, b});
        }

        /**
         * Places the crop rect for the current ratio inside an image of w by h: computeCropRect
         * finds the rect on the diagonals through the frame center, scale is applied and the
         * result is centred in the image area through offsetX and offsetY. If checkLimits then
         * flags corners, each flagged corner is moved onto its limit point.
         */
        void resizeCrop(double w, double h) {
            double[][] preBounds = CropRotateUtility.rotatedCorners(rotateDegree, 0, 0, w, h);
            double[] p0 = preBounds[0];
            double[] p1 = preBounds[1];
            double[] p2 = preBounds[2];
            double[] p3 = preBounds[3];
            // bounds is [left, top, right, bottom] of the smallest candidate rect found on the
            // image edges.
            double[] bounds = computeCropRect(cropMode.ratio, p0, p1, p2, p3);
            double scaledW = bounds[2] - bounds[0];
            double scaledH = bounds[3] - bounds[1];

            double[] newb = new double[4];
            double[] scaleBounds = CropRotateUtility.toScaledRect(scale,
                    scaledW,
                    scaledH,
                    scaledW, scaledH);
            // offset of the crop inside the image area
            offsetX = (imageWidth - w) / 2;
            offsetY = (imageHeight - h) / 2;
            newb[0] = bounds[0] + scaleBounds[0] + offsetX;
            newb[1] = bounds[1] + scaleBounds[1] + offsetY;
            newb[2] = newb[0] + Math.floor(scaleBounds[2]) - 1; // -1 for [x, [+width -1]]
            newb[3] = newb[1] + Math.floor(scaleBounds[3]) - 1; // same as above

            // ratio has to be set on its own because CropBounds.set leaves it untouched.
            cropBounds.ratio = scaleBounds[2] / scaleBounds[3];
            cropBounds.set(newb);
            // correct Limits
            if (checkLimits()) {
                // Each flagged corner takes its limit point: corner 0 sets left and top, 1 right
                // and top, 2 right and bottom (floored), 3 left and bottom. A later corner
                // overwrites a value shared with an earlier one, so corner 1's y replaces corner
                // 0's top when both are flagged.
                if (limitFlags[0]) {
                    newb[0] = limitPoints[0].x;
                    newb[1] = limitPoints[0].y;
                }
                if (limitFlags[1]) {
                    newb[2] = limitPoints[1].x;
                    newb[1] = limitPoints[1].y;
                }
                if (limitFlags[2]) {
                    newb[2] = Math.floor(limitPoints[2].x);
                    newb[3] = Math.floor(limitPoints[2].y);
                }
                if (limitFlags[3]) {
                    newb[0] = limitPoints[3].x;
                    newb[3] = limitPoints[3].y;
                }
                // The ratio is recomputed from the corrected edges before set rounds them.
                cropBounds.ratio = ((newb[2] - newb[0]) / (newb[3] - newb[1]));
                cropBounds.set(newb);
            }
        }

        /**
         * Copies cropBounds into four corners clockwise from (left, top); the drag and move
         * methods then edit these corners and push the result back into cropBounds.
         */
        void createCorners() {
            // corner rect from cropBounds
            corners = new Corner[4];// 0~3, clockwise
            corners[0] = new Corner(0, cropBounds.left, cropBounds.top);
            corners[1] = new Corner(1, cropBounds.right, cropBounds.top);
            corners[2] = new Corner(2, cropBounds.right, cropBounds.bottom);
            corners[3] = new Corner(3, cropBounds.left, cropBounds.bottom);
        }

        /**
         * After this, the drag and move methods can't be used until createCorners runs again.
         */
        void clearCorners() {
            this.corners = new Corner[0];
        }

        /**
         * Drags a corner by its x: _setCornerX picks the new width and derives the height, the new
         * rect is applied, and when checkLimits flags a corner, the previous rect is restored and
         * one retry is made with a step shortened by computeLimitVector. Returns false when that
         * step truncates to zero or the retry still fails; true otherwise, including when no
         * shorter step is found and the old rect is simply kept.
         */
        boolean dragCornerX(final Handle handle, SizeD[] consts, double lastX, double lastY, double currentX, double currentY) {
            boolean result = true;
            // The action must be set before checkLimits runs, since SHRINK disables its tests; it
            // is cleared again before returning.
            action = moveAction(lastX, lastY, currentX, currentY);
            // Only the earlier point is clamped and used for the first attempt; the retry below
            // works from the current point.
            double[] np = CropRotateUtility.clampPoint(lastX, lastY, imageWidth, imageHeight);
            lastX = np[0];
            lastY = np[1];
            // preRect is read before _setCornerX edits corners, so it holds the rect before this
            // drag.
            double[] preRect = getCornerRect();
            // Compute new corner's x|y
            double[] newb = _setCornerX(handle.index, lastX, lastY);
            // _setCornerX only edits corners, so cropBounds still holds the last accepted rect
            // here.
            double[] oldb = new double[]{cropBounds.left, cropBounds.top, cropBounds.right, cropBounds.bottom};
            // setup a new bounds
            cropBounds.set(newb);
            cropBounds.ratio = (cropBounds.width / cropBounds.height);

            // Limiting the corner
            if (checkLimits()) {
                // Step 1. Restore latest correct rect
                cropBounds.set(oldb);
                cropBounds.ratio = (cropBounds.width / cropBounds.height);
                setDiagonalCorners(preRect[0], preRect[1], preRect[2], preRect[3]);// restore the corners too
                // Step 2. Compute a limit vector, to adjust to a suitable position and length
                double dx;
                double dy;
                // dx is the change of the dragged corner's own vertical edge, left for corners 0
                // and 3 and right for 1 and 2; dy likewise uses top for 0 and 1 and bottom for 2
                // and 3.
                switch (handle.index) {
                    case 0:
                    case 3:
                        dx = newb[0] - preRect[0];
                        break;
                    default:
                        dx = newb[2] - preRect[2];
                        break;
                }
                switch (handle.index) {
                    case 0:
                    case 1:
                        dy = newb[1] - preRect[1];
                        break;
                    default:
                        dy = newb[3] - preRect[3];
                        break;
                }
                Vec mainVector = new Vec(dx, dy);
                Vec lV = computeLimitVector(preRect, newb, mainVector);
                if (lV != null) {
                    // The limit vector is cut toward zero to whole pixels; (2.7, -0.4) becomes (2,
                    // 0).
                    lV.x = (int) lV.x;
                    lV.y = (int) lV.y;
                    if (lV.x == 0 && lV.y == 0) {
                        result = false;// Big failure, stop bothering, nothing can be done
                    } else {
                        // The retry adds the shortened step to the current point, not to the
                        // earlier point used in the first attempt.
                        newb = _setCornerX(handle.index, lV.x + currentX, lV.y + currentY);
                        cropBounds.set(newb);
                        cropBounds.ratio = (cropBounds.width / cropBounds.height);
                        // Step 3. Check again
                        if (checkLimits()) {
                            // Step 4. Give up, stop bothering, nothing can be done
                            cropBounds.set(oldb);
                            cropBounds.ratio = (cropBounds.width / cropBounds.height);
                            setDiagonalCorners(preRect[0], preRect[1], preRect[2], preRect[3]);// restore the corners too
                            result = false;
                        }
                    }
                }
            }
            action = null;// Don't forget to clear
            return result;
        }

        /**
         * Same rollback and single retry as dragCornerX, but the new corner comes from
         * _setCornerY, which moves a whole edge and re-centres the other dimension.
         */
        boolean dragCornerY(final Handle handle, double lastX, double lastY, double currentX, double currentY) {
            boolean result = true;
            action = moveAction(lastX, lastY, currentX, currentY);
            double[] np = CropRotateUtility.clampPoint(lastX, lastY, imageWidth, imageHeight);
            lastX = np[0];
            lastY = np[1];
            double[] preRect = getCornerRect();
            // Compute new corner's x|y
            double[] newb = _setCornerY(handle.index, lastX, lastY);
            double[] oldb = new double[]{cropBounds.left, cropBounds.top, cropBounds.right, cropBounds.bottom};
            // setup a new bounds
            cropBounds.set(newb);
            cropBounds.ratio = (cropBounds.width / cropBounds.height);

            // Limiting the corner
            if (checkLimits()) {
                // Step 1. Restore latest correct rect
                cropBounds.set(oldb);
                cropBounds.ratio = (cropBounds.width / cropBounds.height);
                setDiagonalCorners(preRect[0], preRect[1], preRect[2], preRect[3]);// restore the corners too
                // Step 2. Compute a limit vector, to adjust to a suitable position and length
                double dx;
                double dy;
                switch (handle.index) {
                    case 0:
                    case 3:
                        dx = newb[0] - preRect[0];
                        break;
                    default:
                        dx = newb[2] - preRect[2];
                        break;
                }
                switch (handle.index) {
                    case 0:
                    case 1:
                        dy = newb[1] - preRect[1];
                        break;
                    default:
                        dy = newb[3] - preRect[3];
                        break;
                }
                Vec mainVector = new Vec(dx, dy);
                Vec lV = computeLimitVector(preRect, newb, mainVector);
                if (lV != null) {
                    lV.x = (int) lV.x;
                    lV.y = (int) lV.y;
                    if (lV.x == 0 && lV.y == 0) {
                        result = false;// Big failure, stop bothering, nothing can be done
                    } else {
                        // The retry target is again the current point plus the truncated limit
                        // vector.
                        newb = _setCornerY(handle.index, lV.x + currentX, lV.y + currentY);
                        cropBounds.set(newb);
                        cropBounds.ratio = (cropBounds.width / cropBounds.height);
                        // Step 3. Check again
                        if (checkLimits()) {
                            // Step 4. Give up, stop bothering, nothing can be done
                            cropBounds.set(oldb);
                            cropBounds.ratio = (cropBounds.width / cropBounds.height);
                            setDiagonalCorners(preRect[0], preRect[1], preRect[2], preRect[3]);// restore the corners too
                            result = false;
                        }
                    }
                }
            }
            action = null;// Don't forget to clear
            return result;
        }

        /**
         * Translates the whole crop by (x - scrollX, y - scrollY) with the same rollback and
         * single retry as the corner drags; here the step checked is the full move vector, so a
         * limit vector shortens the move along its own direction.
         */
        boolean moveCrop(double x, double y, double scrollX, double scrollY) {
            boolean result = true;
            // MOVE keeps checkLimits active, unlike SHRINK.
            action = CropRectAction.MOVE;
            double[] preRect = getCornerRect();
            // Compute new all 4 corner's x|y
            double[] newb = moveCornersBy(x, y, scrollX, scrollY);
            double[] oldb = new double[]{cropBounds.left, cropBounds.top, cropBounds.right, cropBounds.bottom};

            // setup a new bounds
            cropBounds.set(newb);
            cropBounds.ratio = (cropBounds.width / cropBounds.height);

            // Limiting the corner
            if (checkLimits()) {
                // Step 1. Restore latest correct rect
                cropBounds.set(oldb);
                cropBounds.ratio = (cropBounds.width / cropBounds.height);
                setDiagonalCorners(preRect[0], preRect[1], preRect[2], preRect[3]);// restore the corners too
                // Step 2. Compute a limit vector, to adjust to a suitable position and length
                double dx = x - scrollX;
                double dy = y - scrollY;
                Vec lV = computeLimitVector(preRect, newb, new Vec(dx, dy));
                if (lV != null) {
                    lV.x = (int) lV.x;
                    lV.y = (int) lV.y;
                    if (lV.x == 0 && lV.y == 0) {
                        result = false;// Big failure, stop bothering, nothing can be done
                    } else {
                        // Corners were restored to preRect above, and passing lV plus the scroll
                        // as the current point makes moveCornersBy translate them by exactly lV.
                        newb = moveCornersBy(lV.x + scrollX, lV.y + scrollY, scrollX, scrollY);
                        cropBounds.set(newb);
                        cropBounds.ratio = (cropBounds.width / cropBounds.height);
                        // Step 3. Check again
                        if (checkLimits()) {
                            // Step 4. Give up, stop bothering, nothing can be done
                            cropBounds.set(oldb);
                            cropBounds.ratio = (cropBounds.width / cropBounds.height);
                            setDiagonalCorners(preRect[0], preRect[1], preRect[2], preRect[3]);// restore the corners too
                            result = false;
                        }
                    }
                }
            }
            action = null;// Don't forget to clear
            return result;
        }

        void clearAction() {
            action = null;
        }

        /**
         * Computes a crop rect of the given ratio around the frame's center, bounded by the four
         * edges of the rotated image. Of the candidate rects, the one with the smallest area is taken.
         */
        private double[] computeCropRect(double cropRatio, double[] p0, double[] p1, double[] p2, double[] p3) {
            // check if we don't need to compute
            if (rotateDegree == 0 && CropRotateUtility.aspectRatios.get(CropModeName.ORIGINAL) == cropRatio) {
                return new double[]{p0[0], p0[1], p2[0], p2[1]};
            }
            CrossPointCalculation.Point2D pp0 = new CrossPointCalculation.Point2D(p0[0], p0[1]);
            CrossPointCalculation.Point2D pp1 = new CrossPointCalculation.Point2D(p1[0], p1[1]);
            CrossPointCalculation.Point2D pp2 = new CrossPointCalculation.Point2D(p2[0], p2[1]);
            CrossPointCalculation.Point2D pp3 = new CrossPointCalculation.Point2D(p3[0], p3[1]);
            // l0 is the top edge (p0 to p1), l1 the bottom (p3 to p2), l2 the left (p0 to p3) and
            // l3 the right (p1 to p2), named by the corners before rotation.
            CrossPointCalculation.LineSegment l0 = new CrossPointCalculation.LineSegment(pp0, pp1);
            CrossPointCalculation.LineSegment l1 = new CrossPointCalculation.LineSegment(pp3, pp2);
            CrossPointCalculation.LineSegment l2 = new CrossPointCalculation.LineSegment(pp0, pp3);
            CrossPointCalculation.LineSegment l3 = new CrossPointCalculation.LineSegment(pp1, pp2);
            double centerX = (frameBounds.right + frameBounds.left) / 2;
            double centerY = (frameBounds.bottom + frameBounds.top) / 2;
            // l4 and l5 have slopes -1/cropRatio and +1/cropRatio, the two diagonals of any rect
            // with this ratio centred on the frame; cropRatio 2 gives points (cx + 10, cy - 5) and
            // (cx + 10, cy + 5).
            double ratio = 1.0 / cropRatio;
            CrossPointCalculation.Point2D centralPoint = new CrossPointCalculation.Point2D(centerX, centerY);
            CrossPointCalculation.Point2D point0 = new CrossPointCalculation.Point2D(centerX + 10, centerY - 10 * ratio);
            CrossPointCalculation.Point2D point1 = new CrossPointCalculation.Point2D(centerX + 10, centerY + 10 * ratio);
            CrossPointCalculation.LineSegment l4 = new CrossPointCalculation.LineSegment(centralPoint, point0);
            CrossPointCalculation.LineSegment l5 = new CrossPointCalculation.LineSegment(centralPoint, point1);
            // Each diagonal is crossed with the top and bottom edges and with the left and right
            // edges; a pair of crossings on opposite edges spans one candidate rect.
            CrossPointCalculation.CrossPoint c0 = CrossPointCalculation.getCrossPoint(l0, l4);
            CrossPointCalculation.CrossPoint c1 = CrossPointCalculation.getCrossPoint(l1, l4);
            CrossPointCalculation.CrossPoint c2 = CrossPointCalculation.getCrossPoint(l2, l4);
            CrossPointCalculation.CrossPoint c3 = CrossPointCalculation.getCrossPoint(l3, l4);
            CrossPointCalculation.CrossPoint c4 = CrossPointCalculation.getCrossPoint(l0, l5);
            CrossPointCalculation.CrossPoint c5 = CrossPointCalculation.getCrossPoint(l1, l5);
            CrossPointCalculation.CrossPoint c6 = CrossPointCalculation.getCrossPoint(l2, l5);
            CrossPointCalculation.CrossPoint c7 = CrossPointCalculation.getCrossPoint(l3, l5);
            List<Candidate> candidates = new ArrayList<>();
            // A pair counts only when both crossings are CROSS; the two points are opposite
            // corners of the candidate, so its area is the product of their x and y spans.
            if (c0.type == CrossPointCalculation.CrossType.CROSS && c1.type == CrossPointCalculation.CrossType.CROSS) {
                double width = Math.abs(c0.x - c1.x);
                double area = width * Math.abs(c0.y - c1.y);
                Candidate candidate = new Candidate(area, c0, c1);
                candidates.add(candidate);
            }
            if (c4.type == CrossPointCalculation.CrossType.CROSS && c5.type == CrossPointCalculation.CrossType.CROSS) {
                double width = Math.abs(c4.x - c5.x);
                double area = width * Math.abs(c4.y - c5.y);
                Candidate candidate = new Candidate(area, c4, c5);
                candidates.add(candidate);
            }
            if (c2.type == CrossPointCalculation.CrossType.CROSS && c3.type == CrossPointCalculation.CrossType.CROSS) {
                double width = Math.abs(c2.x - c3.x);
                double area = width * Math.abs(c2.y - c3.y);
                Candidate candidate = new Candidate(area, c2, c3);
                candidates.add(candidate);
            }
            if (c6.type == CrossPointCalculation.CrossType.CROSS && c7.type == CrossPointCalculation.CrossType.CROSS) {
                double width = Math.abs(c6.x - c7.x);
                double area = width * Math.abs(c6.y - c7.y);
                Candidate candidate = new Candidate(area, c6, c7);
                candidates.add(candidate);
            }
            // Sorted ascending by area so the smallest rect comes first; with no candidate, get(0)
            // throws IndexOutOfBoundsException.
            Collections.sort(candidates);
            Candidate winner = candidates.get(0);
            return new double[]{
                    Math.min(winner.first.x, winner.second.x),
                    Math.min(winner.first.y, winner.second.y),
                    Math.max(winner.first.x, winner.second.x),
                    Math.max(winner.first.y, winner.second.y)};
        }

        /**
         * Orders candidate rects by area through compareArea: smaller first, equal areas compare
         * as 0.
         */
        private class Candidate implements Comparable {
            double area;
            CrossPointCalculation.CrossPoint first;
            CrossPointCalculation.CrossPoint second;

            @Override
            public int compareTo(Object another) {
                return compareArea((Candidate) another);
            }

            Candidate(double a, CrossPointCalculation.CrossPoint f, CrossPointCalculation.CrossPoint s) {
                area = a; first = f; second = s;
            }

            public int compareArea(Candidate another) {
                return area < another.area ? -1 : area == another.area ? 0 : 1;
            }
        }

        /**
         * Only a difference strictly below epsilon counts as equal, so a difference of exactly
         * 0.001 does not.
         */
        private boolean nearlyEqual(double a, double b, double epsilon) {
            return Math.abs(a - b) < epsilon;
        }

        /**
         * Mutable 2D step; the copy constructor lets computeLimitVector build and adjust
         * candidates without changing the vector it copied.
         */
        private static class Vec {
            double x;
            double y;
            Vec(double xx, double yy) { x = xx; y = yy; }
            Vec(Vec another) { x = another.x; y = another.y; }
            double length() { return Math.sqrt(x * x + y * y); }
        }

        /**
         * Index arithmetic on the clockwise ring of four corners: nextIndex(3) is 0, prevIndex(0)
         * is 3, oppositeIndex(1) is 3.
         */
        private int nextIndex(int i) { return (i + 1) % 4; }
        private int prevIndex(int i) { return (i + 4 - 1) % 4; }
        private int oppositeIndex(int i) { return (i + 2) % 4; }

        /**
         * Classifies a drag from finger0 to finger1 against the crop center shifted by offsetX and
         * offsetY; squared distances are compared, so no square root is taken.
         */
        private CropRectAction moveAction(double finger0X, double finger0Y, double finger1X, double finger1Y) {
            double cx = (cropBounds.left + cropBounds.right) / 2 + offsetX;
            double cy = (cropBounds.top + cropBounds.bottom) / 2 + offsetY;
            double centralDistance0 = (cx - finger0X) * (cx - finger0X) + (cy - finger0Y) * (cy - finger0Y);
            double centralDistance1 = (cx - finger1X) * (cx - finger1X) + (cy - finger1Y) * (cy - finger1Y);
            CropRectAction result;

            // The earlier point's sides against the image edges are compared with those stored for
            // the image center; any difference means the point lies on the other side of at least
            // one image edge.
            int[] idxs = CropRotateUtility.getSideIndexes(new CrossPointCalculation.Point2D(finger0X, finger0Y), boundarySegments);
            boolean sidesChanged = false;
            loop:
            for (int i = 0; i < sideIndexes.length; i++) {
                if (idxs[i] != sideIndexes[i]) {
                    sidesChanged = true;
                    break loop;
                }
            }
            // Order of tests: a step toward the center is STRETCH wherever it starts; otherwise an
            // earlier point across an image edge is OUTSIDE; otherwise, since isInside returns
            // true for a point across a crop edge, a point sharing every side with the crop center
            // gives SHRINK and one across a crop edge gives STRETCH.
            if (centralDistance0 > centralDistance1) {
                result = CropRectAction.STRETCH;
            } else if (sidesChanged) {
                result = CropRectAction.OUTSIDE;
            } else if (!isInside(finger0X, finger0Y)) {
                result = CropRectAction.SHRINK;
            } else {
                result = CropRectAction.STRETCH;
            }
            return result;
        }

        // True when the point lies on another side of the crop rect's edges than the rect's center.
        private boolean isInside(double x, double y) {
            boolean result = false;
            double l = cropBounds.left;
            double t = cropBounds.top;
            double w = cropBounds.width;
            double h = cropBounds.height;
            // Rotation 0 gives the crop's own axis-aligned corners, so the four lines are the crop
            // edges.
            double[][] allp = CropRotateUtility.rotatedCorners(0, l, t, w, h);
            double[] p0 = allp[0];
            double[] p1 = allp[1];
            double[] p2 = allp[2];
            double[] p3 = allp[3];
            CrossPointCalculation.Point2D pp0 = new CrossPointCalculation.Point2D(p0[0], p0[1]);
            CrossPointCalculation.Point2D pp1 = new CrossPointCalculation.Point2D(p1[0], p1[1]);
            CrossPointCalculation.Point2D pp2 = new CrossPointCalculation.Point2D(p2[0], p2[1]);
            CrossPointCalculation.Point2D pp3 = new CrossPointCalculation.Point2D(p3[0], p3[1]);
            CrossPointCalculation.LineSegment[] lines = new CrossPointCalculation.LineSegment[] {
                    new CrossPointCalculation.LineSegment(pp0, pp1),
                    new CrossPointCalculation.LineSegment(pp3, pp2),
                    new CrossPointCalculation.LineSegment(pp0, pp3),
                    new CrossPointCalculation.LineSegment(pp1, pp2)};
            double cx = l + w / 2;
            double cy = t + h / 2;
            // The reference point is the midpoint of corners 0 and 2, the crop center, passed
            // through normalizeValue before its sides are taken.
            double mx = CropRotateUtility.normalizeValue((p0[0] + p2[0]) / 2);
            double my = CropRotateUtility.normalizeValue((p0[1] + p2[1]) / 2);
            CrossPointCalculation.Point2D midp = new CrossPointCalculation.Point2D(mx, my);
            BoundarySegment[] bs = CropRotateUtility.toBoundarySegments(lines);
            int[] idxs = CropRotateUtility.getSideIndexes(midp, bs);
            int[] ncropIdxs = CropRotateUtility.getSideIndexes(new CrossPointCalculation.Point2D(x, y), bs);
            // The first edge where the point and the center disagree ends the loop with true.
            inloop:
            for (int i = 0; i < idxs.length; i ++) {
                if (ncropIdxs[i] != idxs[i]) {
                    result = true;
                    break inloop;
                }
            }
            return result;
        }

        /**
         * Keeps the rect axis-aligned after one corner moves: value1 goes to the x of the corner
         * sharing its vertical edge and value2 to the y of the corner sharing its horizontal edge.
         * Target 0 at (10, 20) sets corners[3].x = 10 and corners[1].y = 20; target 1 at (90, 20)
         * sets corners[0].y = 20 and corners[2].x = 90.
         */
        private void syncCorner(int targetIndex, double value1, double value2) {
            if (targetIndex % 2 == 0) {
                corners[prevIndex(targetIndex)].x = value1;
                corners[nextIndex(targetIndex)].y = value2;
            } else {
                corners[prevIndex(targetIndex)].y = value2;
                corners[nextIndex(targetIndex)].x = value1;
            }
        }

        /**
         * Reads only corners 0, 1 and 3 and returns [left, top, right, bottom] with right and
         * bottom as the larger coordinates, so corner 0 at x 50 and corner 1 at x 10 still give
         * left 10, right 50.
         */
        private double[] getCornerRect() {
            double l = corners[0].x < corners[1].x ? corners[0].x : corners[1].x;
            double t = corners[0].y < corners[3].y ? corners[0].y : corners[3].y;
            double w = Math.abs(corners[0].x - corners[1].x);
            double h = Math.abs(corners[0].y - corners[3].y);
            double r = l + Math.abs(w);
            double b = t + h;
            return new double[] {l, t, r, b};
        }

        /**
         * Reports whether any crop corner reaches past the rotated image along the crop's
         * diagonals, filling limitFlags and limitPoints. An unrotated image or a SHRINK action
         * returns false with all flags cleared, and limitPoints then keeps its previous contents.
         */
        boolean checkLimits() {
            limitFlags = new boolean[]{false, false, false, false};
            boolean result = false;
            if (rotateDegree == 0) {
                return false;
            }
            if (action == CropRectAction.SHRINK) {
                for (int i = 0; i < limitFlags.length; i ++) {
                    limitFlags[i] = false;
                }
                return false;
            }
            // The image edges come from the unrotated rect turned by rotateDegree, named as in
            // computeCropRect.
            double l = rectX;
            double t = rectY;
            double w = rectW;
            double h = rectH;
            double[][] allp = CropRotateUtility.rotatedCorners(rotateDegree, l, t, w, h);
            double[] p0 = allp[0];
            double[] p1 = allp[1];
            double[] p2 = allp[2];
            double[] p3 = allp[3];
            CrossPointCalculation.Point2D pp0 = new CrossPointCalculation.Point2D(p0[0], p0[1]);
            CrossPointCalculation.Point2D pp1 = new CrossPointCalculation.Point2D(p1[0], p1[1]);
            CrossPointCalculation.Point2D pp2 = new CrossPointCalculation.Point2D(p2[0], p2[1]);
            CrossPointCalculation.Point2D pp3 = new CrossPointCalculation.Point2D(p3[0], p3[1]);
            CrossPointCalculation.LineSegment l0 = new CrossPointCalculation.LineSegment(pp0, pp1);
            CrossPointCalculation.LineSegment l1 = new CrossPointCalculation.LineSegment(pp3, pp2);
            CrossPointCalculation.LineSegment l2 = new CrossPointCalculation.LineSegment(pp0, pp3);
            CrossPointCalculation.LineSegment l3 = new CrossPointCalculation.LineSegment(pp1, pp2);
            // use l4 and l5 (the crop rect's diagonals) to calc cross points
            double centerX = (cropBounds.right + cropBounds.left) / 2;
            double centerY = (cropBounds.bottom + cropBounds.top) / 2;
            // The diagonal slope is height over width: the mode ratio normally, the crop's current
            // shape in FREE mode; a 200 by 100 crop gives slope 0.5.
            double ratio = 1.0 / cropMode.ratio;
            if (cropMode.mode == CropModeName.FREE) { // FREE is dependent with cropBounds' ratio
                ratio = 1.0 / (cropBounds.width / cropBounds.height);
            }
            CrossPointCalculation.Point2D centralPoint = new CrossPointCalculation.Point2D(centerX, centerY);
            CrossPointCalculation.Point2D point0 = new CrossPointCalculation.Point2D(centerX + 10, centerY - 10 * ratio);
            CrossPointCalculation.Point2D point1 = new CrossPointCalculation.Point2D(centerX + 10, centerY + 10 * ratio);
            CrossPointCalculation.LineSegment l4 = new CrossPointCalculation.LineSegment(centralPoint, point0);
            CrossPointCalculation.LineSegment l5 = new CrossPointCalculation.LineSegment(centralPoint, point1);
            CrossPointCalculation.CrossPoint p00 = CrossPointCalculation.getCrossPoint(l0, l4);
            CrossPointCalculation.CrossPoint p01 = CrossPointCalculation.getCrossPoint(l1, l4);
            CrossPointCalculation.CrossPoint p02 = CrossPointCalculation.getCrossPoint(l2, l4);
            CrossPointCalculation.CrossPoint p03 = CrossPointCalculation.getCrossPoint(l3, l4);
            CrossPointCalculation.CrossPoint p10 = CrossPointCalculation.getCrossPoint(l0, l5);
            CrossPointCalculation.CrossPoint p11 = CrossPointCalculation.getCrossPoint(l1, l5);
            CrossPointCalculation.CrossPoint p12 = CrossPointCalculation.getCrossPoint(l2, l5);
            CrossPointCalculation.CrossPoint p13 = CrossPointCalculation.getCrossPoint(l3, l5);
            // l5 rises in y as x rises, like the line from corner 0 (left, top) to corner 2
            // (right, bottom), so corners 0 and 2 take crossings with l5 and corners 1 and 3 with
            // l4; the sign of the rotation picks which image edge bounds each corner.
            limitPoints = new CrossPointCalculation.CrossPoint[4];
            limitPoints[0] = rotateDegree > 0 ? p12 : p10;
            limitPoints[1] = rotateDegree > 0 ? p00 : p03;
            limitPoints[2] = rotateDegree > 0 ? p13 : p11;
            limitPoints[3] = rotateDegree > 0 ? p01 : p02;
            // A corner is flagged when its limit point lies past it toward the crop's inside on
            // either axis; a limit x of 12 against left 10 flags corner 0 even if the y values
            // agree.
            if (limitPoints[0].x > cropBounds.left || limitPoints[0].y > cropBounds.top) {
                limitFlags[0] = true;
            }
            if (limitPoints[1].x < cropBounds.right || limitPoints[1].y > cropBounds.top) {
                limitFlags[1] = true;
            }
            if (limitPoints[2].x < cropBounds.right || limitPoints[2].y < cropBounds.bottom) {
                limitFlags[2] = true;
            }
            if (limitPoints[3].x > cropBounds.left || limitPoints[3].y < cropBounds.bottom) {
                limitFlags[3] = true;
            }
            result = limitFlags[0] || limitFlags[1] || limitFlags[2] || limitFlags[3];
            return result;
        }

        /**
         * Finds how far the step mainVector can go before a crop corner meets an image edge. Each
         * corner's move from preRect to newRect is crossed with the edges candidateSegments lists
         * for it, each crossing becomes a candidate step, and the shortest one whose components
         * keep the step's signs is returned. Returns null when no candidate is shorter than
         * mainVector.
         */
        private Vec computeLimitVector(double[] preRect, double[] newRect, Vec mainVector) {
            Log.d("BC_LOG", "DEBUG: ****** _calculateLimitVector ******");
            Log.d("BC_LOG", "DEBUG: preRect=[" + preRect[0] + ", " + preRect[1] + ", " + preRect[2] + ", " + preRect[3] + "]");
            Log.d("BC_LOG", "DEBUG: newRect=[" + newRect[0] + ", " + newRect[1] + ", " + newRect[2] + ", " + newRect[3] + "]");
            Log.d("BC_LOG", "DEBUG: mainVector=(" + mainVector.x + ", " + mainVector.y + ")");
            // Corner points in the clockwise order of the corners array, built from [left, top,
            // right, bottom].
            double[][] prePoint = new double[][]{
                    new double[]{preRect[0], preRect[1]},
                    new double[]{preRect[2], preRect[1]},
                    new double[]{preRect[2], preRect[3]},
                    new double[]{preRect[0], preRect[3]}};
            double[][] newPoint = new double[][]{
                    new double[]{newRect[0], newRect[1]},
                    new double[]{newRect[2], newRect[1]},
                    new double[]{newRect[2], newRect[3]},
                    new double[]{newRect[0], newRect[3]}};
            // Step 1. get the 4 rotated image points and 4 lines
            double[][] allp = CropRotateUtility.rotatedCorners(rotateDegree, rectX, rectY, rectW, rectH);
            double[] p0 = allp[0];
            double[] p1 = allp[1];
            double[] p2 = allp[2];
            double[] p3 = allp[3];
            CrossPointCalculation.Point2D pp0 = new CrossPointCalculation.Point2D(p0[0], p0[1]);
            CrossPointCalculation.Point2D pp1 = new CrossPointCalculation.Point2D(p1[0], p1[1]);
            CrossPointCalculation.Point2D pp2 = new CrossPointCalculation.Point2D(p2[0], p2[1]);
            CrossPointCalculation.Point2D pp3 = new CrossPointCalculation.Point2D(p3[0], p3[1]);
            CrossPointCalculation.LineSegment l0 = new CrossPointCalculation.LineSegment(pp0, pp1);
            CrossPointCalculation.LineSegment l1 = new CrossPointCalculation.LineSegment(pp3, pp2);
            CrossPointCalculation.LineSegment l2 = new CrossPointCalculation.LineSegment(pp0, pp3);
            CrossPointCalculation.LineSegment l3 = new CrossPointCalculation.LineSegment(pp1, pp2);
            // Step 2. cross the moves of the 4 corners with the 4 lines
            List<Vec> limitCandidates = new ArrayList<>();
            // corners.length is 4 once createCorners has run.
            for (int i = 0; i < corners.length; i ++) {
                List<CrossPointCalculation.LineSegment> candidates = candidateSegments(newPoint[i][0] - prePoint[i][0], newPoint[i][1] - prePoint[i][1], l0, l1, l2, l3);
                CrossPointCalculation.Point2D prePoint1 = new CrossPointCalculation.Point2D(prePoint[i][0], prePoint[i][1]);
                CrossPointCalculation.Point2D newPoint1 = new CrossPointCalculation.Point2D(newPoint[i][0], newPoint[i][1]);
                Log.d("BC_LOG", "DEBUG: prePoint[" + i + "]: (" + prePoint[i][0] + ", " + prePoint[i][1] + ")");
                Log.d("BC_LOG", "DEBUG: newPoint[" + i + "]: (" + newPoint[i][0] + ", " + newPoint[i][1] + ")");
                CrossPointCalculation.LineSegment moveLine = new CrossPointCalculation.LineSegment(prePoint1, newPoint1);
                for (CrossPointCalculation.LineSegment line : candidates) {
                    CrossPointCalculation.CrossPoint cp = CrossPointCalculation.getCrossPoint(moveLine, line);
                    Log.d("BC_LOG", "DEBUG: crossPoint (type, x, y)=(" + cp.type + ", " + cp.x + ", " + cp.y + ")");
                    if (cp.type == CrossPointCalculation.CrossType.CROSS) {
                        // crossVector is how far this corner can travel before the edge;
                        // components within 0.001 of zero are snapped to 0 so the axis tests below
                        // catch them.
                        Vec crossVector = new Vec(cp.x - prePoint1.x, cp.y - prePoint1.y);
                        Log.d("BC_LOG", "DEBUG: crossVector (x, y)=(" + crossVector.x + ", " + crossVector.y + ")");
                        crossVector.x = nearlyEqual(crossVector.x, 0, 0.001) ? 0 : crossVector.x;
                        crossVector.y = nearlyEqual(crossVector.y, 0, 0.001) ? 0 : crossVector.y;
                        Log.d("BC_LOG", "DEBUG: modified crossVector(x, y)=(" + crossVector.x + ", " + crossVector.y + ")");
                        Vec limitCandidate = new Vec(crossVector);
                        // When the crossing has no movement on one axis, that component is rebuilt
                        // so the candidate stays parallel to mainVector; mainVector (4, 2) and
                        // crossVector (0, 1) give (2, 1). A crossing perpendicular to a purely
                        // horizontal or vertical mainVector is dropped.
                        if (crossVector.x == 0) {
                            if (mainVector.x == 0) {
                                limitCandidates.add(limitCandidate);
                            } else if (mainVector.y == 0) {
                                Log.d("BC_LOG", "DEBUG: Unreasonable case 1: crossVector.x==0 && mainVector.y==0. Ignore it");
                            } else {
                                limitCandidate.x = crossVector.y * (mainVector.x / mainVector.y);
                                limitCandidates.add(limitCandidate);
                            }
                        } else if (crossVector.y == 0) {
                            if (mainVector.y == 0) {
                                limitCandidates.add(limitCandidate);
                            } else if (mainVector.x == 0) {
                                Log.d("BC_LOG", "DEBUG: Unreasonable case 2: crossVector.y==0 && mainVector.x==0. Ignore it");
                            } else {
                                limitCandidate.y = crossVector.x * (mainVector.y / mainVector.x);
                                limitCandidates.add(limitCandidate);
                            }
                        } else {
                            limitCandidates.add(limitCandidate);
                        }
                        Log.d("BC_LOG", "DEBUG: limitCandidate (x, y)=(" + limitCandidate.x + ", " + limitCandidate.y + ")");
                    }
                }
            }// End 'for'

            // limitCandidates
            Vec limitVector = new Vec(mainVector);
            Log.d("BC_LOG", "DEBUG: initial limitVector (x, y)=(" + limitVector.x + ", " + limitVector.y + ")");
            Log.d("BC_LOG", "DEBUG: limitCandidates.size()=" + limitCandidates.size());
            // A candidate replaces the current best only when no component has the opposite sign
            // and it is shorter; with mainVector (4, 2), candidates (2, 1) and (-1, 0) leave (2,
            // 1).
            boolean restricted = false;
            for (Vec limitCandidate : limitCandidates) {
                Log.d("BC_LOG", "DEBUG: limitCandidate (x, y)=(" + limitCandidate.x + ", " + limitCandidate.y + ")");
                if (limitCandidate.x * limitVector.x >= 0 && limitCandidate.y * limitVector.y >= 0) { // Same direction
                    Log.d("BC_LOG", "DEBUG: limitCandidate: same direction");
                    if (limitCandidate.length() < limitVector.length()) {
                        limitVector = limitCandidate;
                        restricted = true;
                    }
                } else {
                    Log.d("BC_LOG", "DEBUG: limitCandidate: DIFFERENT direction. Ignore it");
                }
            }
            Log.d("BC_LOG", "DEBUG: RESTRICTED=" + restricted + ", limitVector: (" + limitVector.x + ", " + limitVector.y + ")");
            return restricted ? limitVector : null;
        }

        /**
         * Chooses which image edges a corner moving by (xLen, yLen) can run into, by rotation sign
         * and move direction. On a rotated image, straight moves get two fixed edges, diagonal
         * moves get one fixed edge plus one picked by comparing the move's slope with a rotated
         * edge slope, and a zero move gets none.
         */
        private List<CrossPointCalculation.LineSegment> candidateSegments(double xLen, double yLen, CrossPointCalculation.LineSegment l0, CrossPointCalculation.LineSegment l1, CrossPointCalculation.LineSegment l2, CrossPointCalculation.LineSegment l3) {
            double degree = rotateDegree;
            // tan(degree) and tan(90 + degree) are the slopes of lines turned by degree from the x
            // and y axes; degree 10 gives about 0.176 and -5.67.
            double imageWidthSlope = Math.tan(Math.toRadians(degree));
            double imageHeightSlope = degree == 0 ? Double.NaN : Math.tan(Math.toRadians(90d + degree));
            double vectorSlope = xLen == 0 ? Double.NaN : yLen / xLen;
            Log.d("BC_LOG", "DEBUG: rotateDegree=" + degree);
            Log.d("BC_LOG", "DEBUG: imageWidthSlope=" + imageWidthSlope);
            Log.d("BC_LOG", "DEBUG: imageHeightSlope=" + imageHeightSlope);
            Log.d("BC_LOG", "DEBUG: vectorSlope=" + vectorSlope);
            List<CrossPointCalculation.LineSegment> result = new ArrayList<>();
            if (degree > 0) {
                if (yLen == 0 && xLen == 0) {
                    Log.d("BC_LOG", "DEBUG: case 1-0");
                } else if (yLen == 0 && xLen > 0) {
                    Log.d("BC_LOG", "DEBUG: case 1-1: vx>0, vy=0");
                    result.add(l0);
                    result.add(l3);
                } else if (yLen == 0 && xLen < 0) {
                    Log.d("BC_LOG", "DEBUG: case 1-2: vx<0, vy=0");
                    result.add(l2);
                    result.add(l1);
                } else if (xLen == 0 && yLen > 0) {
                    Log.d("BC_LOG", "DEBUG: case 1-3: vx=0, vy>0");
                    result.add(l1);
                    result.add(l3);
                } else if (xLen == 0 && yLen < 0) {
                    Log.d("BC_LOG", "DEBUG: case 1-4: vx=0, vy<0");
                    result.add(l2);
                    result.add(l0);
                } else if (xLen > 0 && yLen > 0) {
                    Log.d("BC_LOG", "DEBUG: case 1-5: vx>0, vy>0");
                    // Example: degree 10 and a move (3, 3) has slope 1, above 0.176, so l1 is
                    // added along with l3.
                    result.add(l3);
                    if (!Double.isNaN(imageWidthSlope)) {
                        result.add(vectorSlope > imageWidthSlope ? l1 : l0);
                    }
                } else if (xLen < 0 && yLen < 0) {
                    Log.d("BC_LOG", "DEBUG: case 1-6: vx<0, vy<0");
                    result.add(l2);
                    if (!Double.isNaN(imageWidthSlope)) {
                        result.add(vectorSlope > imageWidthSlope ? l0 : l1);
                    }
                } else if (xLen > 0 && yLen < 0) {
                    Log.d("BC_LOG", "DEBUG: case 1-7: vx>0, vy<0");
                    result.add(l0);
                    if (!Double.isNaN(imageHeightSlope)) {
                        result.add(vectorSlope < imageHeightSlope ? l2 : l3);
                    }
                } else if (xLen < 0 && yLen > 0) {
                    Log.d("BC_LOG", "DEBUG: case 1-8: vx<0, vy>0");
                    result.add(l1);
                    if (!Double.isNaN(imageHeightSlope)) {
                        result.add(vectorSlope < imageHeightSlope ? l3 : l2);
                    }
                } else {
                    Log.d("BC_LOG", "DEBUG: case 1-9: should be an unreachable case");
                }
            } else if (degree < 0) {
                if (xLen == 0 && yLen == 0) {
                    Log.d("BC_LOG", "DEBUG: case 2-0");
                } else if (yLen == 0 && xLen > 0) {
                    Log.d("BC_LOG", "DEBUG: case 2-1: vx>0, vy=0");
                    result.add(l3);
                    result.add(l1);
                } else if (yLen == 0 && xLen < 0) {
                    Log.d("BC_LOG", "DEBUG: case 2-2: vx<0, vy=0");
                    result.add(l0);
                    result.add(l2);
                } else if (xLen == 0 && yLen > 0) {
                    Log.d("BC_LOG", "DEBUG: case 2-3: vx=0, vy>0");
                    result.add(l2);
                    result.add(l1);
                } else if (xLen == 0 && yLen < 0) {
                    Log.d("BC_LOG", "DEBUG: case 2-4: vx=0, vy<0");
                    result.add(l0);
                    result.add(l3);
                } else if (xLen > 0 && yLen > 0) {
                    Log.d("BC_LOG", "DEBUG: case 2-5: vx>0, vy>0");
                    // Example: degree -10 and a move (2, 1) has slope 0.5, not above tan(80°) of
                    // about 5.67, so l3 is added along with l1.
                    result.add(l1);
                    if (!Double.isNaN(imageHeightSlope)) {
                        result.add(vectorSlope > imageHeightSlope ? l2 : l3);
                    }
                } else if (xLen < 0 && yLen < 0) {
                    Log.d("BC_LOG", "DEBUG: case 2-6: vx<0, vy<0");
                    result.add(l0);
                    if (!Double.isNaN(imageHeightSlope)) {
                        result.add(vectorSlope > imageHeightSlope ? l3 : l2);
                    }
                } else if (xLen > 0 && yLen < 0) {
                    Log.d("BC_LOG", "DEBUG: case 2-7: vx>0, vy<0");
                    result.add(l3);
                    if (!Double.isNaN(imageWidthSlope)) {
                        result.add(vectorSlope < imageWidthSlope ? l0 : l1);
                    }
                } else if (xLen < 0 && yLen > 0) {
                    Log.d("BC_LOG", "DEBUG: case 2-8: vx<0, vy>0");
                    result.add(l2);
                    if (!Double.isNaN(imageWidthSlope)) {
                        result.add(vectorSlope < imageWidthSlope ? l1 : l0);
                    }
                } else {
                    Log.d("BC_LOG", "DEBUG: case 2-9: should be an unreachable case");
                }
            } else {
                Log.d("BC_LOG", "DEBUG: case 0: rotateDegree=0, do nothing?");
                if (xLen > 0) {
                    result.add(l3);
                } else if (xLen < 0) {
                    result.add(l2);
                }
                if (yLen > 0) {
                    result.add(l1);
                } else if (xLen < 0) {
                    result.add(l0);
                }

            }
            return result;
        }

        /**
         * Moves the dragged corner to currentX, keeps the width to the other corner on its
         * horizontal edge at least cropMin, derives the height from the crop ratio (or from the
         * finger in FREE mode) and keeps the opposite horizontal edge in place. When the new y
         * leaves [0, imageHeight - 1], it is pinned to that range and x recomputed from the ratio.
         */
        private double[] _setCornerX(int cornerIndex, double currentX, double currentY) {
            double prevX = corners[prevIndex(cornerIndex)].x;
            double nextX = corners[nextIndex(cornerIndex)].x;
            // cropMin takes the limits' maximum width, or maxSize in FREE mode, and serves as the
            // smallest allowed width below.
            double[] crop = limits.getMaxDimensions();
            double cropMin = crop[0];
            if (cropMode.mode == CropModeName.FREE) {
                cropMin = limits.getMaxSize();
            }
            // Signed width, counting both end pixels, from the other corner on the same horizontal
            // edge: nextIndex for corners 0 and 2, prevIndex for 1 and 3. Corner 1 with
            // corners[0].x = 100 and currentX = 299 gives 200.
            double distance = (cornerIndex % 2 == 0) ? (currentX - nextX + 1) : (currentX - prevX + 1);
            // Too narrow: if the finger is at least cropMin from the corner's current x, the
            // opposite corner jumps to that x and the width becomes that distance; otherwise the
            // corner stays where it was and the width is cropMin.
            if (Math.abs(distance) < cropMin) {
                distance = distance > 0 ? cropMin : (-1 * cropMin);
                double newValue = corners[cornerIndex].x;
                double distance1 = Math.abs(currentX - corners[cornerIndex].x + 1);
                if (distance1 >= cropMin) { // push the opposite corner along
                    corners[oppositeIndex(cornerIndex)].x = corners[cornerIndex].x;
                    syncCorner(oppositeIndex(cornerIndex), corners[oppositeIndex(cornerIndex)].x, corners[oppositeIndex(cornerIndex)].y);
                    distance = distance1;
                } else { // Don't change oppositeIndex[cornerIndex]
                    currentX = newValue;
                }
            }
            double relativeHeight = CropRotateUtility.getHeightByRatio(cropMode.ratio, Math.abs(distance), crop[0], crop[1]);
            if (cropMode.mode == CropModeName.FREE) {
                double oppositeY = corners[oppositeIndex(cornerIndex)].y;
                // In FREE mode the height follows the finger's distance from the opposite corner
                // and falls back to maxSize when that distance is not above maxSize.
                if (Math.abs(currentY - oppositeY) > limits.getMaxSize()) {
                    relativeHeight = Math.abs(currentY - oppositeY + 1);
                } else {
                    relativeHeight = limits.getMaxSize();
                }
            }
            double newY;
            switch (cornerIndex) {
                case 0:
                case 1:
                    // Top corners keep the bottom edge: bottom 199 and height 100 give newY 100.
                    // If that goes above 0, y is pinned to 0 and x is recomputed from the ratio
                    // for the height that still fits.
                    newY = cropBounds.bottom - relativeHeight + 1;
                    if (newY < 0) {
                        double height = 1 + corners[oppositeIndex(cornerIndex)].y;
                        double width = CropRotateUtility.getWidthByRatio(cropMode.ratio, height, crop[0], crop[1]);
                        currentX = corners[cornerIndex].x < corners[oppositeIndex(cornerIndex)].x ? (corners[oppositeIndex(cornerIndex)].x - width + 1) : (corners[oppositeIndex(cornerIndex)].x + width - 1);
                        newY = 0;
                    }
                    break;
                default:
                    // Bottom corners keep the top edge and are capped at imageHeight - 1 the same
                    // way.
                    newY = cropBounds.top + relativeHeight - 1;
                    if (newY > imageHeight - 1) {
                        newY = imageHeight - 1;
                        double height = 1 + (newY - corners[oppositeIndex(cornerIndex)].y);
                        double width = CropRotateUtility.getWidthByRatio(cropMode.ratio, height, crop[0], crop[1]);
                        currentX = corners[cornerIndex].x < corners[oppositeIndex(cornerIndex)].x ? (corners[oppositeIndex(cornerIndex)].x - width + 1) : (corners[oppositeIndex(cornerIndex)].x + width - 1);
                    }
                    break;
            }
            corners[cornerIndex].x = currentX;
            corners[cornerIndex].y = newY;
            syncCorner(cornerIndex, currentX, newY);
            return getCornerRect();
        }

        /**
         * Corners 1 and 3 move the top or bottom edge to the finger's y, and corners 0 and 2 move
         * the left or right edge to the finger's x; in both cases the other dimension follows the
         * ratio, is re-centred on its old midpoint and then shifted back inside the image.
         */
        private double[] _setCornerY(int cornerIndex, double currentX, double currentY) {
            double[] crop = limits.getMaxDimensions();
            if (cornerIndex % 2 != 0) {
                double oppositeY = corners[oppositeIndex(cornerIndex)].y;
                double cropMin = crop[1];
                if (cropMode.mode == CropModeName.FREE) {
                    cropMin = limits.getMaxSize();
                }
                // Signed height counting both end rows from the opposite corner; non-FREE modes
                // cap it at the frame height, so frame height 400 and distance 450 give limitedY =
                // oppositeY + 399.
                double distance = currentY - oppositeY + 1;
                double limitedY;
                if (Math.abs(distance) > frameBounds.height && cropMode.mode != CropModeName.FREE) {
                    distance = distance > 0 ? frameBounds.height : -frameBounds.height;
                    limitedY = distance + oppositeY - 1;
                } else {
                    limitedY = currentY;
                }
                // Too short: if the finger is at least cropMin from the corner's current y, that
                // distance is used and the corners next to and opposite the dragged one take its
                // y; otherwise the edge stops at minY, exactly cropMin rows from the opposite
                // corner.
                if (Math.abs(distance) < cropMin) {
                    distance = distance > 0 ? cropMin : -cropMin;
                    double minY = distance > 0 ? (oppositeY + cropMin - 1) : (oppositeY - cropMin + 1);
                    int index = cornerIndex == 1 ? 1 : 3;
                    double oppDistance = Math.abs(currentY - corners[index].y) + 1;
                    if (oppDistance >= cropMin) { // push the other corners along
                        distance = distance > 0 ? oppDistance : -1.0D * oppDistance;
                        corners[nextIndex(index)].y = corners[index].y;
                        corners[oppositeIndex(index)].y = corners[index].y;
                    } else { // Don't change oppositeIndex[cornerIndex]
                        currentY = minY;
                    }
                } else {
                    currentY = limitedY;
                }
                // In FREE mode the width stays the crop's current right - left; otherwise it
                // follows the ratio from the new height.
                double relativeWidth = CropRotateUtility.getWidthByRatio(cropMode.ratio, Math.abs(distance), crop[0], crop[1]);
                double currentWidth = cropMode.mode == CropModeName.FREE ? (cropBounds.right - cropBounds.left) : relativeWidth;
                // offset is the change in width, split between both sides; width 200 and target
                // 150 give offset 50, moving left and right in by 25 each. Corner 3 flips the sign
                // because its own corner is the left one, and the swap below restores left <=
                // right.
                double offset = Math.abs(corners[1].x - corners[0].x) - currentWidth;
                if (cornerIndex == 3) {
                    offset *= -1;
                }
                double newLeft = corners[prevIndex(cornerIndex)].x + offset / 2;
                double newRight = corners[cornerIndex].x - offset / 2;
                if (newLeft > newRight) {
                    double n = newLeft;
                    newLeft = newRight;
                    newRight = n;
                }
                // Shifts the edge back inside [0, imageWidth - 1] without changing its width;
                // newLeft -10 moves both ends right by 10.
                if (newLeft < 0) {
                    double shift = -newLeft;
                    newLeft += shift;
                    newRight += shift;
                } else if (newRight > imageWidth - 1) {
                    double shift = newRight - imageWidth + 1;
                    newLeft -= shift;
                    newRight -= shift;
                }
                // Corner 1 writes corners 0 and 1 (the top edge), corner 3 writes corners 3 and 2
                // (the bottom edge); the syncs then carry the new x values to the opposite edge.
                int ix = cornerIndex == 3 ? cornerIndex : prevIndex(cornerIndex);
                int ox = cornerIndex == 3 ? prevIndex(cornerIndex) : cornerIndex;
                corners[ix].x = newLeft;
                corners[ix].y = currentY;
                corners[ox].x = newRight;
                corners[ox].y = currentY;
                syncCorner(prevIndex(cornerIndex), corners[prevIndex(cornerIndex)].x, corners[prevIndex(cornerIndex)].y);
                syncCorner(cornerIndex, corners[cornerIndex].x, corners[cornerIndex].y);
            } else {
                double oppositeX = corners[oppositeIndex(cornerIndex)].x;
                double cropMin = crop[0];
                if (cropMode.mode == CropModeName.FREE) {
                    cropMin = limits.getMaxSize();
                }
                // Same scheme on the x axis: the frame width caps non-FREE widths and cropMin
                // comes from the maximum width, or maxSize in FREE mode.
                double distance = currentX - oppositeX + 1;
                double limitedX;
                if (Math.abs(distance) > frameBounds.width && cropMode.mode != CropModeName.FREE) {
                    distance = distance > 0 ? frameBounds.width : -frameBounds.width;
                    limitedX = distance + oppositeX - 1;
                } else {
                    limitedX = currentX;
                }
                if (Math.abs(distance) < cropMin) {
                    distance = distance > 0 ? cropMin : -cropMin;
                    double minX = distance > 0 ? (oppositeX + cropMin - 1) : (oppositeX - cropMin + 1);
                    int index = cornerIndex == 0 ? 0 : 2;
                    double oppDistance = Math.abs(currentX - corners[index].x) + 1;
                    if (oppDistance >= cropMin) { // push the other corners along
                        distance = distance > 0 ? oppDistance : -1.0D * oppDistance;
                        corners[nextIndex(index)].x = corners[index].x;
                        corners[oppositeIndex(index)].x = corners[index].x;
                    } else { // Don't change oppositeIndex[cornerIndex]
                        currentX = minX;
                    }
                } else {
                    currentX = limitedX;
                }
                double relativeHeight = CropRotateUtility.getHeightByRatio(cropMode.ratio, Math.abs(distance), crop[0], crop[1]);
                double currentHeight = cropMode.mode == CropModeName.FREE ? (cropBounds.bottom - cropBounds.top) : relativeHeight;
                // The current height is read from corners 1 and 2; corner 2 flips the sign for the
                // same reason corner 3 does above.
                double offset = Math.abs(corners[1].y - corners[2].y) - currentHeight;
                if (cornerIndex == 2) {
                    offset *= -1;
                }
                double newTop = corners[cornerIndex].y + offset / 2;
                double newBottom = corners[prevIndex(cornerIndex)].y - offset / 2;
                if (newTop > newBottom) {
                    double n = newTop;
                    newTop = newBottom;
                    newBottom = n;
                }
                if (newTop < 0) {
                    double shift = -newTop;
                    newTop += shift;
                    newBottom += shift;
                } else if (newBottom > imageHeight - 1) {
                    double shift = newBottom - imageHeight + 1;
                    newTop -= shift;
                    newBottom -= shift;
                }
                // Corner 0 writes corners 0 and 3 (the left edge), corner 2 writes corners 1 and 2
                // (the right edge).
                int ix = cornerIndex == 2 ? prevIndex(cornerIndex) : cornerIndex;
                int ox = cornerIndex == 2 ? cornerIndex : prevIndex(cornerIndex);
                corners[ix].x = currentX;
                corners[ix].y = newTop;
                corners[ox].x = currentX;
                corners[ox].y = newBottom;
                syncCorner(cornerIndex, corners[cornerIndex].x, corners[cornerIndex].y);
                syncCorner(prevIndex(cornerIndex), corners[prevIndex(cornerIndex)].x, corners[prevIndex(cornerIndex)].y);
            }
            return getCornerRect();
        }

        /**
         * Translates corners 0 and 2 by (currentX - scrollX, currentY - scrollY) and lets
         * syncCorner move 1 and 3. Only an unrotated image is clamped here into the image while
         * keeping its size; rotated images rely on checkLimits in moveCrop.
         */
        private double[] moveCornersBy(double currentX, double currentY, double scrollX, double scrollY) {
            // Size is measured before the move, counting both end pixels, so clamping can rebuild
            // the far corner; width 100 pushed to x -5 becomes 0 to 99.
            double cropW = corners[1].x - corners[0].x + 1;
            double cropH = corners[3].y - corners[0].y + 1;
            double x = currentX - scrollX;
            double y = currentY - scrollY;
            corners[0].x += x;
            corners[0].y += y;
            corners[2].x += x;
            corners[2].y += y;
            if (rotateDegree == 0) {
                if (corners[0].x < 0) {
                    corners[0].x = 0;
                    corners[2].x = cropW - 1;
                }
                if (corners[0].y < 0) {
                    corners[0].y = 0;
                    corners[2].y = cropH - 1;
                }
                if (corners[2].x >= imageWidth) {
                    corners[2].x = imageWidth - 1;
                    corners[0].x = corners[2].x - cropW + 1;
                }
                if (corners[2].y >= imageHeight) {
                    corners[2].y = imageHeight - 1;
                    corners[0].y = corners[2].y - cropH + 1;
                }
            }
            syncCorner(0, corners[0].x, corners[0].y);
            syncCorner(2, corners[2].x, corners[2].y);
            return getCornerRect();
        }

        /**
         * Rebuilds the rotated image edges and records which side of each the image center lies
         * on, the reference moveAction tests points against; uses rotateDegree as it is at call
         * time.
         */
        private void updateBoundarySegments() {
            double left = rectX;
            double top = rectY;
            double width = rectW;
            double height = rectH;
            double[][] bs = CropRotateUtility.rotatedCorners(rotateDegree, left, top, width, height);
            double[] p0 = bs[0];
            double[] p1 = bs[1];
            double[] p2 = bs[2];
            double[] p3 = bs[3];
            CrossPointCalculation.Point2D pp0 = new CrossPointCalculation.Point2D(p0[0], p0[1]);
            CrossPointCalculation.Point2D pp1 = new CrossPointCalculation.Point2D(p1[0], p1[1]);
            CrossPointCalculation.Point2D pp2 = new CrossPointCalculation.Point2D(p2[0], p2[1]);
            CrossPointCalculation.Point2D pp3 = new CrossPointCalculation.Point2D(p3[0], p3[1]);
            CrossPointCalculation.LineSegment[] lines = new CrossPointCalculation.LineSegment[] {
                    new CrossPointCalculation.LineSegment(pp0, pp1),
                    new CrossPointCalculation.LineSegment(pp3, pp2),
                    new CrossPointCalculation.LineSegment(pp0, pp3),
                    new CrossPointCalculation.LineSegment(pp1, pp2)};
            double cx = left + width / 2;
            double cy = top + height / 2;
            // The center is the midpoint of rotated corners 0 and 2, passed through
            // normalizeValue.
            double mx = CropRotateUtility.normalizeValue((p0[0] + p2[0]) / 2);
            double my = CropRotateUtility.normalizeValue((p0[1] + p2[1]) / 2);
            CrossPointCalculation.Point2D midp = new CrossPointCalculation.Point2D(mx, my);
            boundarySegments = CropRotateUtility.toBoundarySegments(lines);
            sideIndexes = CropRotateUtility.getSideIndexes(midp, boundarySegments);
        }

        /**
         * Sets corners 0 and 2 and lets syncCorner fill in 1 and 3; used with preRect's [left,
         * top, right, bottom] to undo a rejected drag or move.
         */
        private void setDiagonalCorners(double x0, double y0, double x1, double y1) {
            corners[0].x = x0;
            corners[0].y = y0;
            syncCorner(0, x0, y0);
            corners[2].x = x1;
            corners[2].y = y1;
            syncCorner(2, x1, y1);
        }
    }

    /**
     * Mutable corner point; CropState edits x and y in place during drags.
     */
    static class Corner {
        double x;
        double y;
        int index;

        Corner(int index, double x, double y) {
            this.x = x;
            this.y = y;
            this.index = index;
        }
    }

    /**
     * Size limits shared by every CropState through the static limits field. Values stay -1 until
     * setMaxSize and update run, and update has to follow setMaxSize, since a maxSize of -1 yields
     * negative maximum dimensions.
     */
    static class Limits {
        private double maxSize;
        private double maxWidth;
        private double maxHeight;
        private double stepX;
        private double stepY;
        private double limitX;
        private double limitY;
        /**
         * Fixed at 25 and used here only to derive the limit and step values in update.
         */
        double minSize;

        private Limits() {
            minSize = 25;
            maxSize = -1;
            maxWidth = -1;
            maxHeight = -1;
            stepX = -1;
            stepY = -1;
            limitX = -1;
            limitY = -1;
        }

        /**
         * Rounds down; 320.8 becomes 320.
         */
        void setMaxSize(double size) {
            maxSize = Math.floor(size);
        }

        double getMaxSize() {
            return maxSize;
        }

        /**
         * Returns a new [maxWidth, maxHeight] array on each call.
         */
        double[] getMaxDimensions() {
            return new double[] {maxWidth, maxHeight};
        }

        /**
         * Fits maxSize into the frame, derives maxWidth and maxHeight from the ratio and caps each
         * by the frame while keeping the ratio. Example: maxSize 300, ratio 1.5, non-FREE, frame
         * 400 by 350: maxWidth 450 exceeds 400, so maxWidth 400 and maxHeight floor(400 / 1.5) =
         * 266.
         */
        void update(double ratio, CropModeName mode, double frameWidth, double frameHeight) {
            frameWidth = Math.floor(frameWidth);
            frameHeight = Math.floor(frameHeight);
            // maxSize shrinks to the shorter frame side when it exceeds either side; 500 in a 400
            // by 350 frame becomes 350.
            if (maxSize > frameWidth || maxSize > frameHeight) {
                maxSize = frameWidth < frameHeight ? frameWidth : frameHeight;
            }
            // In case of that ratio is not FREE
            maxWidth = (ratio > 1 && mode != CropModeName.FREE) ? Math.floor(maxSize * ratio) : maxSize;
            maxHeight = (ratio < 1 && mode != CropModeName.FREE) ? Math.floor(maxSize / ratio) : maxSize;
            if (maxWidth > frameWidth) {
                maxWidth = frameWidth;
                maxHeight = Math.floor(maxWidth / ratio);
            }
            if (maxHeight > frameHeight) {
                maxHeight = frameHeight;
                maxWidth = Math.floor(maxHeight * ratio);
            }
            // All four values become maxSize - minSize, 275 for maxSize 300, or 1 when maxSize is
            // 25 or less.
            limitX = maxSize > minSize ? (maxSize - minSize) : 1;
            limitY = maxSize > minSize ? (maxSize - minSize) : 1;
            stepX = maxSize > minSize ? (maxSize - minSize) : 1;
            stepY = maxSize > minSize ? (maxSize - minSize) : 1;
        }
    }
}
