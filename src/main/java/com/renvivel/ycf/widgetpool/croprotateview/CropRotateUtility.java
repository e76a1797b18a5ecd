/*
 * Static geometry helpers for a crop-and-rotate view. aspectRatios maps each crop mode to a
 * width/height ratio, with -1 for ORIGINAL and FREE, and the ratio helpers fall back to reference
 * dimensions when the ratio is not positive. rotatePoint and rotatedCorners turn points about a
 * centre, and the fit and clamp helpers place an image in a panel. CrossPointCalculation and the
 * Line helpers intersect segments and test which side of a line a point lies on. Callers pass
 * screen coordinates with y pointing down; rotatePoint and CrossPointCalculation.Point negate y to
 * do the math in a y-up frame, and the results come back in screen coordinates.
 */
package com.renvivel.ycf.widgetpool.croprotateview;

import java.util.HashMap;

public class CropRotateUtility {


    /**
     * Crop modes. Each RaxB name is a width-to-height ratio, so R3x2 maps to 3/2 = 1.5 in
     * aspectRatios.
     */
    public enum CropModeName {
        ORIGINAL,
        SQUARE,
        FREE,
        R3x2,
        R4x3,
        R16x9,
        R2x3,
        R3x4,
        R9x16
    }

    /**
     * Filled once by the static block below with an entry for every CropModeName. The -1 entries
     * make getHeightByRatio and getWidthByRatio use the reference width and height instead of a
     * fixed ratio.
     */
    public static HashMap<CropModeName, Double> aspectRatios = new HashMap<CropModeName, Double>();
    static {
        aspectRatios.put(CropModeName.ORIGINAL, -1.0); // placeholder, always < 0
        aspectRatios.put(CropModeName.SQUARE, 1.0);
        aspectRatios.put(CropModeName.FREE, -1.0); // placeholder, always < 0
        aspectRatios.put(CropModeName.R3x2, 1.5);
        aspectRatios.put(CropModeName.R4x3, 4.0d / 3.0d);
        aspectRatios.put(CropModeName.R16x9, 16.0d / 9.0d);
        aspectRatios.put(CropModeName.R2x3, 2.0d / 3.0d);
        aspectRatios.put(CropModeName.R3x4, 0.75);
        aspectRatios.put(CropModeName.R9x16, 9.0d / 16.0d);
    }

    /**
     * Rotates (pointx, pointy) by angle degrees about (cx, cy). Both y values are negated so the
     * standard rotation matrix works in a y-up frame, and the result is negated back, so a
     * positive angle turns counterclockwise on screen. Example: angle 90, point (1, 0), centre (0,
     * 0) gives about (0, -1), which is right to up on screen; cos 90° is not exactly 0 in double.
     */
    static double[] rotatePoint(long angle, double pointx, double pointy, double cx, double cy) {
        pointy = -1.0d * pointy;
        cy = -1.0d * cy;
        double rotatedPointX = (pointx - cx) * Math.cos(Math.PI * (double) angle / 180.0) -
                (pointy - cy) * Math.sin(Math.PI * (double) angle / 180.0) + cx;
        double rotatedPointY = (pointx - cx) * Math.sin(Math.PI * (double) angle / 180.0) +
                (pointy - cy) * Math.cos(Math.PI * (double) angle / 180.0) + cy;
        rotatedPointY = -1.0d * rotatedPointY;
        return new double[]{rotatedPointX, rotatedPointY};
    }

    /**
     * Scales width and height and centres them in the panel, returning {left, top, width, height}.
     * The last two entries are sizes, not right and bottom. Example: scale 0.5, 800x600 in a
     * 1000x500 panel gives {300, 100, 400, 300}.
     */
    static double[] toScaledRect(double scale, double width, double height, double panelWidth, double panelHeight) {
        double[] scaledLTRB;
        width *= scale;
        height *= scale;
        scaledLTRB = new double[]{(panelWidth - width) / 2.0, (panelHeight - height) / 2.0, width, height};
        return scaledLTRB;
    }

    /**
     * Only shrinks: it returns 1 when the image already fits, otherwise the smaller of the two
     * panel/image ratios. Example: 2000x1000 in 1000x800 gives min(0.5, 0.8) = 0.5.
     */
    static double fitScale(double width, double height, double panelWidth, double panelHeight) {
        boolean fitsInPanel = width <= panelWidth && height <= panelHeight;
        return fitsInPanel ? 1.0 : Math.min(panelWidth / width, panelHeight / height);
    }

    /**
     * Corners in the order top-left, top-right, bottom-right, bottom-left, each rotated about the
     * rect centre by -angle. Through rotatePoint, a positive angle therefore turns the corners
     * clockwise on screen.
     */
    static double[][] rotatedCorners(long angle, double rotationBaseRectLeft, double rotationBaseRectTop, double rotationBaseRectWidth, double rotationBaseRectHeight) {
        double[][] rotatedCorners = new double[4][];
        double cx = rotationBaseRectLeft + rotationBaseRectWidth / 2;
        double cy = rotationBaseRectTop + rotationBaseRectHeight / 2;
        rotatedCorners[0] = rotatePoint(-1L * angle, rotationBaseRectLeft, rotationBaseRectTop, cx, cy);
        rotatedCorners[1] = rotatePoint(-1L * angle, rotationBaseRectLeft + rotationBaseRectWidth, rotationBaseRectTop, cx, cy);
        rotatedCorners[2] = rotatePoint(-1L * angle, rotationBaseRectLeft + rotationBaseRectWidth, rotationBaseRectTop + rotationBaseRectHeight, cx, cy);
        rotatedCorners[3] = rotatePoint(-1L * angle, rotationBaseRectLeft, rotationBaseRectTop + rotationBaseRectHeight, cx, cy);
        return rotatedCorners;
    }

    /**
     * Takes the larger of |cropRectWidth| and the base width, divides it by fitScale, floors it,
     * and never returns less than orgrotationBaseRectX. Example: fitScale 0.5, crop 300, base 250
     * gives floor(300 / 0.5) = 600, unless orgrotationBaseRectX is larger.
     */
    static double fitWidthScale(double fitScale, double cropRectWidth, double rotationBaseRectWidth, double orgrotationBaseRectX) {
        cropRectWidth = Math.max(Math.abs(cropRectWidth), rotationBaseRectWidth);
        double scaleX = Math.max(floorToInt(cropRectWidth / fitScale), orgrotationBaseRectX);
        return scaleX;
    }

    /**
     * Same pattern as fitWidthScale, except the height is multiplied by fitScale. Example:
     * fitScale 0.5, height 300, base 250 gives floor(150) = 150, raised to orgrotationBaseRectY if
     * that is larger.
     */
    static double fitHeightScale(double fitScale, double cropRectHeight, double orgrotationBaseRectY, double rotationBaseRectHeight) {
        cropRectHeight = Math.max(Math.abs(cropRectHeight), rotationBaseRectHeight);
        double scaleY = Math.max(floorToInt(cropRectHeight * fitScale), orgrotationBaseRectY);
        return scaleY;
    }

    /**
     * Clamps to pixel indices [0, width-1] x [0, height-1]. A coordinate equal to width becomes
     * width-1, and fractional values inside the range are left as they are.
     */
    static double[] clampPoint(double pointx, double pointy, double width, double height) {
        if (pointx < 0) {
            pointx = 0;
        } else if (pointx >= width) {
            pointx = width - 1;
        }
        if (pointy < 0) {
            pointy = 0;
        } else if (pointy >= height) {
            pointy = height - 1;
        }
        return new double[]{pointx, pointy};
    }

    /**
     * Open interval around ratio, so the bounds themselves fail. Example: ratio 1.5 with tolerance
     * 0.02 accepts only 1.47 < input < 1.53. For a ratio of 0 or below the interval is empty, so
     * no input passes; this covers the -1 placeholders.
     */
    static boolean isNearRatioWithTolerance(double ratio, double input, double tolerant) {
        return (1.0 - tolerant) * ratio < input && input < (1.0 + tolerant) * ratio;
    }

    /**
     * Fixed 2% tolerance.
     */
    static boolean isNearRatio(double ratio, double input) {
        return isNearRatioWithTolerance(ratio, input, 0.02);
    }

    /**
     * Builds one Line per segment, in order. The segment points hold y-up values, and dy negates
     * them back to screen y. The coefficients are set so that, in y-up coordinates, coefA*x -
     * coefB*y + coefC = 0 on the line, which is the form sideOfLines evaluates. Example: screen
     * (0,0) to (10,10) gives A = -1, B = 1, C = 0.
     */
    static Line[] toLines(CropRotateUtility.CrossPointCalculation.Segment[] triangleSegments) {
        Line[] triangleLines = new Line[triangleSegments.length];
        for (int i = 0; i < triangleSegments.length; i++) {
            double coefA;
            double coefB;
            double coefC;

            // Ax + By + C = 0
            double dx = triangleSegments[i].start.pointX - triangleSegments[i].end.pointX;
            double dy = -1.0d * triangleSegments[i].start.pointY - (-1.0d * triangleSegments[i].end.pointY);
            // A vertical segment has no slope, so it becomes x - x0 = 0.
            if (dx == 0) {
                coefA = 1.0d;
                coefB = 0.0d;
                coefC = -1.0d * triangleSegments[i].start.pointX;
            } else {
                coefB = 1.0d;
                coefA = -(dy / dx);
                coefC = triangleSegments[i].start.pointY - coefA * triangleSegments[i].start.pointX;
            }
            triangleLines[i] = new Line(coefA, coefB, coefC);
        }

        return triangleLines;
    }

    /**
     * Returns, per line, 1, 0 or -1 for the sign of the line's expression at the point. The point
     * must be a Point, that is already y-up, like the lines from toLines.
     */
    static int[] sideOfLines(CropRotateUtility.CrossPointCalculation.Point point, Line[] lines) {
        int[] sides = new int[lines.length];
        for (int i = 0; i < lines.length; i++) {
            // side of line Ax+By+C
            // same sign for same side
            // 0 for belong to the line
            double coefA = lines[i].coefB;
            // The locals swap coefA and coefB, so the value below is line.coefA*x - line.coefB*y +
            // line.coefC. Example with the line from screen (0,0) to (10,10): screen point (10,0)
            // gives -10, so -1, and screen point (0,10) gives 10, so 1.
            double coefB = lines[i].coefA;
            double coefC = lines[i].coefC;

            double value = coefB * point.pointX - coefA * point.pointY + coefC;
            // Exact comparison with 0, so only points lying exactly on the line get 0.
            sides[i] = value > 0 ? 1 : (value == 0 ? 0 : -1);
        }
        return sides;
    }

    /**
     * Math.floor rounds toward negative infinity, so -1.5 becomes -2. Values outside the int range
     * saturate under Java's cast rules.
     */
    static int floorToInt(double value) {
        return (int) Math.floor(value);
    }

    /**
     * Throws IllegalArgumentException for an empty array instead of returning a sentinel.
     */
    static double maxOf(double[] nums) {
        double max;
        if (nums.length > 0) {
            max = nums[0];
        } else {
            throw new IllegalArgumentException("Invalid argument: nums.length should not be 0");
        }
        for (int i = 1; i < nums.length; i++) {
            max = Math.max(max, nums[i]);
        }
        return max;
    }

    /**
     * Mirror of maxOf, with the same empty-array rule.
     */
    static double minOf(double[] nums) {
        double min;
        if (nums.length > 0) {
            min = nums[0];
        } else {
            throw new IllegalArgumentException("Invalid argument: nums.length should not be 0");
        }
        for (int i = 1; i < nums.length; i++) {
            min = Math.min(min, nums[i]);
        }
        return min;
    }

    /**
     * The height that goes with width at the ratio (width / height). A negative ratio (the ORIGINAL
     * and FREE placeholders) takes the ratio of refWidth to refHeight instead. Example: ratio 1.5,
     * width 300 gives 200.
     */
    static double getHeightByRatio(double ratio, double width, double refWidth, double refHeight) {
        // A ratio of exactly 0 also takes the fallback, because the test is > 0.
        double r = ratio > 0 ? ratio : refWidth / refHeight;
        return width / r;
    }

    /**
     * The width that goes with height at the ratio (width / height); a negative ratio takes the
     * ratio of refWidth to refHeight. Example: ratio 1.5, height 200 gives 300.
     */
    static double getWidthByRatio(double ratio, double height, double refWidth, double refHeight) {
        double r = ratio > 0 ? ratio : refWidth / refHeight;
        return height * r;
    }

    /**
     * Rounds to 6 decimals, so that rotation noise such as 99.99999999 compares as 100.
     */
    static double normalizeValue(double value) {
        return Math.round(value * 1000000.0d) / 1000000.0d;
    }

    /**
     * A crop edge: its segment in screen coordinates and the line through it, for side tests.
     */
    static class BoundarySegment {
        final CrossPointCalculation.LineSegment segment;
        final Line line;

        BoundarySegment(CrossPointCalculation.LineSegment segment, Line line) {
            this.segment = segment;
            this.line = line;
        }
    }

    /**
     * Same length and order as the input segments.
     */
    static BoundarySegment[] toBoundarySegments(CrossPointCalculation.LineSegment[] segments) {
        // Each edge is converted to a Segment, which flips y, because toLines expects y-up points.
        CrossPointCalculation.Segment[] raw = new CrossPointCalculation.Segment[segments.length];
        for (int i = 0; i < segments.length; i++) {
            raw[i] = CrossPointCalculation.toSegment(segments[i]);
        }
        Line[] lines = toLines(raw);
        BoundarySegment[] result = new BoundarySegment[segments.length];
        for (int i = 0; i < segments.length; i++) {
            result[i] = new BoundarySegment(segments[i], lines[i]);
        }
        return result;
    }

    /**
     * On which side of each edge's line the point (screen coordinates) lies: 1, 0 or -1 per edge,
     * in edge order. Two points are inside the same edges when all entries match.
     */
    static int[] getSideIndexes(CrossPointCalculation.Point2D point, BoundarySegment[] segments) {
        Line[] lines = new Line[segments.length];
        for (int i = 0; i < segments.length; i++) {
            lines[i] = segments[i].line;
        }
        // Wrapping the point in a new Point negates y, putting it in the same y-up frame as the
        // lines from toLines.
        return sideOfLines(new CrossPointCalculation.Point(point.x, point.y), lines);
    }

    /**
     * As toLines fills it and sideOfLines reads it, a y-up point (x, y) lies on the line when
     * coefA*x - coefB*y + coefC is 0.
     */
    static class Line {
        public double coefA;
        public double coefB;
        public double coefC;

        // Ax + By + C = 0
        public Line(double A, double B, double C){
            this.coefA = A;
            this.coefB = B;
            this.coefC = C;
        }
    }

    static class CrossPointCalculation {
        /**
         * CROSS means the lines meet in one point, COLINE means they are the same line, and
         * PARALELL means they are distinct parallel lines.
         */
        enum CrossType {CROSS, COLINE, PARALELL}
//        00-------------x
//        |
//        |
//        |
//        |
//        y
        static class Segment {
            Point start, end;
            Segment(Point start, Point end) {
                this.start = start;
                this.end = end;
            }
        }

        /**
         * The constructor negates y, so a Point built from screen (3, 4) stores (3, -4). Every
         * Segment therefore holds y-up values.
         */
        static class Point {
            double pointX, pointY;
            Point(double pointX, double pointY) {
                this.pointX = pointX;
                this.pointY = -1.0d * pointY;
            }
        }

        /**
         * A point in screen coordinates (y down), as the crop view uses them.
         */
        static class Point2D {
            final double x;
            final double y;

            Point2D(double x, double y) {
                this.x = x;
                this.y = y;
            }
        }

        static class LineSegment {
            final Point2D start;
            final Point2D end;

            LineSegment(Point2D start, Point2D end) {
                this.start = start;
                this.end = end;
            }
        }

        /**
         * Where two lines cross, in screen coordinates; x and y are 0 unless type is CROSS.
         */
        static class CrossPoint {
            final CrossType type;
            final double x;
            final double y;

            CrossPoint(CrossType type, double x, double y) {
                this.type = type;
                this.x = x;
                this.y = y;
            }
        }

        /**
         * The crossing of the infinite lines through the two segments, by intersect().
         */
        static CrossPoint getCrossPoint(LineSegment line1, LineSegment line2) {
            // intersect already negates its y back to screen space, so the result can be copied
            // into CrossPoint as it is.
            final CrossResult result = intersect(toSegment(line1), toSegment(line2));
            return new CrossPoint(result.crossType, result.intersectX, result.intersectY);
        }

        static Segment toSegment(LineSegment line) {
            return new Segment(new Point(line.start.x, line.start.y), new Point(line.end.x, line.end.y));
        }

        static class CrossResult {
            CrossType crossType;
            double intersectX;
            double intersectY;
            CrossResult(CrossType crossType, double intersectX, double intersectY) {
                this.crossType = crossType;
                this.intersectX = intersectX;
                this.intersectY = intersectY;
            }
        }

        /**
         * Writes each line as a*x + b*y = c from its two y-up end points and solves the pair with
         * Cramer's rule.
         */
        static CrossResult intersect(Segment segment1, Segment segment2) {

            double a1, a2, b1, b2, c1, c2; // Coefficients of line eqns.
            double denom, num;     // Intermediate values

            CrossResult crossResult;

            // Compute a1, b1, c1, where line joining points 1 and 2
            // is "a1 x  +  b1 y  =  c1".

            a1 = segment1.end.pointY - segment1.start.pointY;
            b1 = segment1.start.pointX - segment1.end.pointX;
            c1 = segment1.start.pointX * segment1.end.pointY - segment1.end.pointX * segment1.start.pointY;

            a2 = segment2.end.pointY - segment2.start.pointY;
            b2 = segment2.start.pointX - segment2.end.pointX;
            c2 = segment2.start.pointX * segment2.end.pointY - segment2.end.pointX * segment2.start.pointY;

            // denom is the cross product of the two direction vectors. Below 1e-5 in magnitude the
            // lines are treated as parallel, and the test is on the raw product, so segment length
            // affects it as well as the angle.
            denom = a1 * b2 - a2 * b1;

            if (Math.abs(denom) < 0.00001) {
                // For parallel lines, the lines coincide when the c ratio equals the a ratio, or
                // the b ratio when a2 is 0. Both c values being 0 means both lines pass through
                // the origin, which counts as COLINE. Example: (0,0)-(1,1) and (0,1)-(1,2) give
                // num 1 but c1/c2 = -0.0, so PARALELL.
                if (a2 != 0) {
                    num = a1 / a2;
                } else {
                    num = b1 / b2;
                }
                if (!(c1 == 0 && c2 == 0)
                        && num != c1 /c2) { //parallel
                    crossResult = new CrossResult(CrossType.PARALELL, 0, 0);
                }
                else {
                    crossResult = new CrossResult(CrossType.COLINE, 0, 0);
                }
            } else {
                // x = (b2c1 - b1c2)/denom, and y is the y-up solution times -1, which returns it
                // in screen coordinates. Example: y-up (0,0)-(2,0) and (1,-1)-(1,1) give denom 4
                // and a crossing at (1, 0).
                crossResult = new CrossResult(CrossType.CROSS, (b2 * c1 - b1 * c2) / denom, (a1 * c2 - c1 * a2) / denom*-1);
            }
            return crossResult;
        }
    }

}
