package com.renvivel.ycf.kernelctrl.panzoomviewer;

/**
 * Maps points of a pan-zoom view to the image it shows.
 */
public interface PanZoomTransformer {

    /**
     * A point of the image as a fraction of its width (x) and height (y): (0, 0) is the top left
     * corner, (1, 1) the bottom right one.
     */
    class PanZoomPoint {
        public float x;
        public float y;

        public PanZoomPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "PanZoomPoint(" + x + ", " + y + ")";
        }
    }

    /**
     * The image point under the view point (x, y), in fractions of the image size. With clamp set
     * the result is kept inside the image ([0, 1]); otherwise points beside the image give values
     * outside that range.
     */
    PanZoomPoint toImageRatio(float x, float y, boolean clamp);
}
