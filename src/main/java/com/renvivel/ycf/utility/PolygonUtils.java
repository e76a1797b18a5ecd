package com.renvivel.ycf.utility;

import android.graphics.PointF;

public class PolygonUtils {
    // Ray-casting test: the result flips for every polygon edge crossed by a horizontal ray from (x, y).
    public static boolean containsPoint(PointF[] pgPoints, float x, float y) {
        int i;
        int j;
        boolean result = false;
        // j trails i by one and starts at the last vertex, so the closing edge is tested too. An
        // empty array gives false.
        for (i = 0, j = pgPoints.length - 1; i < pgPoints.length; j = i++) {
            // The straddle test ensures the two y values differ, so the division never divides by
            // zero.
            if ((pgPoints[i].y > y) != (pgPoints[j].y > y) &&
                    (x < (pgPoints[j].x - pgPoints[i].x) * (y - pgPoints[i].y) / (pgPoints[j].y - pgPoints[i].y) + pgPoints[i].x)) {
                result = !result;
            }
        }
        return result;
    }
}
