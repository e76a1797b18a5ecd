/*
 * Turns per-channel control points into 256-entry curves with curve(), and lookupTable applies
 * each channel curve after the composite curve. The resulting 1024 RGBA bytes are uploaded as a
 * 256x1 texture on unit 3, which the tone-curve shader samples. onInit creates the texture, and
 * each setter rebuilds the table and queues an upload through runOnDraw, as onInitialized does for
 * the first one. onDrawArraysPre binds the texture before each draw, and onDestroy deletes it and
 * marks it as absent so that the bind is skipped.
 */
package com.torletro.clgpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Tone curves for red, green, blue and all channels, each given by control points in 0..1 and
 * drawn as a natural cubic spline through them. The curves go to the shader as a 256x1 lookup
 * texture.
 */
public class ToneCurveFilter extends GlFilter {
    public static final String TONE_CURVE_FRAGMENT_SHADER = jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter.TONE_CURVE_FRAGMENT_SHADER;
    private static final PointF[] IDENTITY = {new PointF(0.0f, 0.0f), new PointF(0.5f, 0.5f), new PointF(1.0f, 1.0f)};

    /**
     * An array of one, so that glGenTextures can write the texture name into it; NO_TEXTURE marks
     * a texture that was never created or has been deleted.
     */
    private int[] toneCurveTexture = new int[]{OpenGlUtils.NO_TEXTURE};
    private int toneCurveTextureUniformLocation;
    /**
     * All four curves start as the identity: the points (0,0), (0.5,0.5) and (1,1) give i / 255 at
     * each index.
     */
    private float[] rgbComposite = curve(IDENTITY);
    private float[] red = curve(IDENTITY);
    private float[] green = curve(IDENTITY);
    private float[] blue = curve(IDENTITY);

    public ToneCurveFilter() {
        super(NO_FILTER_VERTEX_SHADER, TONE_CURVE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        toneCurveTextureUniformLocation = GLES20.glGetUniformLocation(getProgram(), "toneCurveTexture");
        // Unit 3 here, in the upload and in onDrawArraysPre has to match the 3 given to the
        // sampler uniform.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glGenTextures(1, toneCurveTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTexture[0]);
        // Linear filtering blends between the 256 entries, and clamping makes coordinates at the
        // ends read the first or last entry.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        updateToneCurveTexture();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, toneCurveTexture, 0);
        toneCurveTexture[0] = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        // Skips the bind before onInit has created the texture or after onDestroy has deleted it.
        if (toneCurveTexture[0] != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTexture[0]);
            GLES20.glUniform1i(toneCurveTextureUniformLocation, 3);
        }
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        rgbComposite = curve(points);
        updateToneCurveTexture();
    }

    public void setRedControlPoints(PointF[] points) {
        red = curve(points);
        updateToneCurveTexture();
    }

    public void setGreenControlPoints(PointF[] points) {
        green = curve(points);
        updateToneCurveTexture();
    }

    public void setBlueControlPoints(PointF[] points) {
        blue = curve(points);
        updateToneCurveTexture();
    }

    /**
     * The channel curve applied after the composite curve, as 256 bytes per channel (RGBA).
     */
    byte[] lookupTable() {
        byte[] table = new byte[256 * 4];
        for (int i = 0; i < 256; i++) {
            // The composite curve is applied first, then the channel curve: if the composite maps
            // 128 to 200, red's entry 128 is the red curve's value at 200.
            table[i * 4] = (byte) lookup(red, lookup(rgbComposite, i));
            table[i * 4 + 1] = (byte) lookup(green, lookup(rgbComposite, i));
            table[i * 4 + 2] = (byte) lookup(blue, lookup(rgbComposite, i));
            // The alpha entry is fixed at 255.
            table[i * 4 + 3] = (byte) 0xff;
        }
        return table;
    }

    private static int lookup(float[] curve, int index) {
        // Scales 0..1 to 0..255 with rounding and clamps the result, so 0.50196 gives 128.
        return Math.min(Math.max(Math.round(curve[index] * 255.0f), 0), 255);
    }

    private void updateToneCurveTexture() {
        // The table is built now and captured, so a later setter call does not change an upload
        // that is already queued.
        final byte[] table = lookupTable();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTexture[0]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(table));
            }
        });
    }

    /**
     * 256 values of the natural cubic spline through the points (sorted by x), clamped to 0..1;
     * outside the first and last point the curve is flat.
     */
    static float[] curve(PointF[] controlPoints) {
        // Cloning lets the sort leave the caller's array in its order, though the PointF objects
        // themselves are shared.
        PointF[] points = controlPoints.clone();
        Arrays.sort(points, (a, b) -> Float.compare(a.x, b.x));
        int n = points.length;
        float[] result = new float[256];
        // With no points, the result is the identity curve.
        if (n == 0) {
            for (int i = 0; i < 256; i++) {
                result[i] = i / 255.0f;
            }
            return result;
        }
        double[] sd = secondDerivative(points);
        for (int i = 0; i < 256; i++) {
            double x = i / 255.0;
            double y;
            // A single point gives a flat curve at its y.
            if (n == 1 || x <= points[0].x) {
                y = points[0].y;
            } else if (x >= points[n - 1].x) {
                y = points[n - 1].y;
            } else {
                int k = 0;
                // Finds the segment k whose end is at or beyond x, stopping at n - 2 so that k + 1
                // stays in range.
                while (k < n - 2 && x > points[k + 1].x) {
                    k++;
                }
                double h = points[k + 1].x - points[k].x;
                double t = (x - points[k].x) / h;
                double a = 1 - t;
                // Cubic spline form: linear interpolation between the two points plus a correction
                // from the second derivatives at both ends. With both second derivatives zero it
                // is a straight line.
                y = a * points[k].y + t * points[k + 1].y + (h * h / 6) * ((a * a * a - a) * sd[k] + (t * t * t - t) * sd[k + 1]);
            }
            // Clamped because the spline can overshoot between points, for example past 1 near a
            // steep rise.
            result[i] = (float) Math.min(Math.max(y, 0.0), 1.0);
        }
        return result;
    }

    private static double[] secondDerivative(PointF[] p) {
        int n = p.length;
        double[] y2 = new double[n];
        // One or two points need no solve: all second derivatives stay zero, which gives straight
        // segments.
        if (n < 3) {
            return y2;
        }
        double[] u = new double[n];
        // Forward pass of a tridiagonal solve. y2[0] and u[0] stay 0, the natural-spline end
        // condition. For the identity points, i = 1 gives sig 0.5, q 2, y2[1] -0.25 and d 0, so
        // u[1] is 0.
        for (int i = 1; i < n - 1; i++) {
            double sig = (p[i].x - p[i - 1].x) / (p[i + 1].x - p[i - 1].x);
            double q = sig * y2[i - 1] + 2.0;
            y2[i] = (sig - 1.0) / q;
            double d = (p[i + 1].y - p[i].y) / (p[i + 1].x - p[i].x) - (p[i].y - p[i - 1].y) / (p[i].x - p[i - 1].x);
            u[i] = (6.0 * d / (p[i + 1].x - p[i - 1].x) - sig * u[i - 1]) / q;
        }
        // The last second derivative is also 0 for a natural spline.
        y2[n - 1] = 0.0;
        // Back substitution; for the identity points every result comes out 0, so the curve is
        // linear.
        for (int k = n - 2; k >= 0; k--) {
            y2[k] = y2[k] * y2[k + 1] + u[k];
        }
        return y2;
    }
}
