package com.renvivel.ycf.kernelctrl.collageComposer;

/**
 * Geometry values of a collage template, as CollageTemplateParser reads them: the place of a
 * photo or text box, and the shadow under a text.
 */
public final class CollageParams {
    private CollageParams() {
    }

    /** A box in template pixels: its top-left corner and its size. */
    public static class Rect {
        public int x;
        public int y;
        public int width;
        public int height;

        public android.graphics.Rect toRect() {
            return new android.graphics.Rect(x, y, x + width, y + height);
        }

        @Override
        public String toString() {
            return x + "," + y + "," + width + "," + height;
        }
    }

    /** A text shadow: blur radius, offset and colour, as Paint.setShadowLayer takes them. */
    public static class Shadow {
        public final float radius;
        public final float x;
        public final float y;
        public final int color;

        public Shadow(float radius, float x, float y, int color) {
            this.radius = radius;
            this.x = x;
            this.y = y;
            this.color = color;
        }

        public void applyTo(android.graphics.Paint paint) {
            paint.setShadowLayer(radius, x, y, color);
        }
    }
}
