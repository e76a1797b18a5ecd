/*
 * Draws a sharp-where-faces, blurred-elsewhere image in one pass. The shader averages a box of
 * neighbouring texels and lowers the blur inside up to three face ellipses. On the Java side,
 * setFaceRects and setDisplayOrientation store their state and then rebuild the rectangle upload.
 * uploadRects turns each rectangle into texture space and defers the GL uniform calls through
 * runOnDraw. Blur strength, texel size and rectangles are each re-sent when their inputs change.
 * onInitialized re-sends strength and rectangles once the uniform locations from onInit exist.
 */
package com.torletro.clgpuimage;

import android.graphics.RectF;
import android.opengl.GLES20;

/**
 * Blurs the camera frame everywhere except inside the face rectangles (normalised 0..1 frame
 * coordinates), which stay sharp; the blurred part is mixed in by the blur strength (0..1). The
 * rectangles come in display orientation and are turned into texture space with the display
 * rotation and mirroring. Base of the live blur and the advance effect filters.
 */
public class FaceProtectedBlurFilter extends GlFilter {
    public static final int MAX_FACES = 3;

    /**
     * The blur averages a 7x7 grid of taps spaced two texels apart, 49 samples in all. Each face
     * rectangle acts as an ellipse: d is the offset from its centre divided by its half size, so
     * length(d) is 1 on the ellipse edge. Fully inside below 0.8, no protection beyond 1.2.
     * Example: at a face centre inside is 1 and the pixel stays sharp, while far outside the
     * output is mix(sharp, blur, blurStrength). The 0.001 floor keeps a zero-width rectangle from
     * dividing by zero.
     */
    private static final String LIVE_BLUR_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 texelSize;\n"
            + "uniform vec4 faceRects[3];\n"
            + "uniform int faceCount;\n"
            + "uniform float blurStrength;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 sharp = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 blur = vec4(0.0);\n"
            + "    for (int i = -3; i <= 3; i++) {\n"
            + "        for (int j = -3; j <= 3; j++) {\n"
            + "            blur += texture2D(inputImageTexture, textureCoordinate + texelSize * vec2(float(i), float(j)) * 2.0);\n"
            + "        }\n"
            + "    }\n"
            + "    blur /= 49.0;\n"
            + "    float inside = 0.0;\n"
            + "    for (int k = 0; k < 3; k++) {\n"
            + "        if (k < faceCount) {\n"
            + "            vec4 r = faceRects[k];\n"
            + "            vec2 c = (r.xy + r.zw) * 0.5;\n"
            + "            vec2 h = max((r.zw - r.xy) * 0.5, vec2(0.001));\n"
            + "            vec2 d = (textureCoordinate - c) / h;\n"
            + "            inside = max(inside, 1.0 - smoothstep(0.8, 1.2, length(d)));\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = mix(sharp, blur, blurStrength * (1.0 - inside));\n"
            + "}";

    /**
     * Starts empty rather than null, so uploadRects can run before any rectangles are given.
     */
    private RectF[] faceRects = new RectF[0];
    private int displayOrientation;
    private boolean mirrored;
    private int texelSizeLocation;
    private int faceRectsLocation;
    private int faceCountLocation;
    private float blurStrength = 1.0f;
    private int blurStrengthLocation;

    public FaceProtectedBlurFilter() {
        super(NO_FILTER_VERTEX_SHADER, LIVE_BLUR_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
        faceRectsLocation = GLES20.glGetUniformLocation(getProgram(), "faceRects");
        faceCountLocation = GLES20.glGetUniformLocation(getProgram(), "faceCount");
        blurStrengthLocation = GLES20.glGetUniformLocation(getProgram(), "blurStrength");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Pushed here because both values may have been set before the uniform locations were
        // known.
        setBlurStrength(blurStrength);
        uploadRects();
    }

    /** How much of the blur is mixed in outside the faces: 0 none, 1 fully blurred. */
    protected void setBlurStrength(float strength) {
        // Clamped to 0..1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
        blurStrength = Math.max(0.0f, Math.min(1.0f, strength));
        setFloat(blurStrengthLocation, blurStrength);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The Math.max guard keeps a zero size from dividing by zero. With a width of 720, one
        // step in x is 1/720 of the texture.
        setFloatVec2(texelSizeLocation, new float[]{1.0f / Math.max(width, 1), 1.0f / Math.max(height, 1)});
    }

    /** The areas kept sharp; at most MAX_FACES are used. */
    public void setFaceRects(RectF[] rects) {
        // A null input is treated as no faces. The array is copied, though its RectF objects are
        // not, so later slot changes in the caller's array do not alter the stored list.
        faceRects = rects == null ? new RectF[0] : rects.clone();
        uploadRects();
    }

    /** Display rotation in degrees and whether the preview is mirrored (front camera). */
    public void setDisplayOrientation(int degrees, boolean mirrored) {
        // Re-uploads because the texture-space form of every rectangle depends on the rotation and
        // the mirroring.
        displayOrientation = degrees;
        this.mirrored = mirrored;
        uploadRects();
    }

    /** Turns a display-space rectangle into texture space. */
    RectF toTextureSpace(RectF rect) {
        RectF r = new RectF(rect);
        // Normalises the angle so -90 is handled as 270. Angles that are not 90, 180 or 270 after
        // normalising leave the rectangle as it is.
        switch ((displayOrientation % 360 + 360) % 360) {
            case 90:
                // Example: (left 0.1, top 0.2, right 0.3, bottom 0.4) becomes (0.2, 0.7, 0.4,
                // 0.9).
                r = new RectF(r.top, 1 - r.right, r.bottom, 1 - r.left);
                break;
            case 180:
                r = new RectF(1 - r.right, 1 - r.bottom, 1 - r.left, 1 - r.top);
                break;
            case 270:
                r = new RectF(1 - r.bottom, r.left, 1 - r.top, r.right);
                break;
            default:
                break;
        }
        // Mirroring is applied after rotation and flips only x; e.g. left 0.2, right 0.4 becomes
        // left 0.6, right 0.8.
        if (mirrored) {
            r = new RectF(1 - r.right, r.top, 1 - r.left, r.bottom);
        }
        return r;
    }

    private void uploadRects() {
        // The cap counts array slots, not valid rectangles. For [null, a, b, c], only a and b are
        // uploaded.
        final int count = Math.min(faceRects.length, MAX_FACES);
        // Unused slots stay zero; the shader ignores them because it only reads faceCount entries.
        final float[] values = new float[MAX_FACES * 4];
        int used = 0;
        for (int i = 0; i < count; i++) {
            if (faceRects[i] == null) {
                continue;
            }
            RectF r = toTextureSpace(faceRects[i]);
            values[used * 4] = r.left;
            values[used * 4 + 1] = r.top;
            values[used * 4 + 2] = r.right;
            values[used * 4 + 3] = r.bottom;
            used++;
        }
        final int faceCount = used;
        // The values are computed now and only the GL calls are deferred, so a later setFaceRects
        // cannot change what this task uploads.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(faceRectsLocation, MAX_FACES, values, 0);
                GLES20.glUniform1i(faceCountLocation, faceCount);
            }
        });
    }
}
