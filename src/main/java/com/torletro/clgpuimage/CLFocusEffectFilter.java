/*
 * Composites two images per pixel. It measures the pixel's distance to a focus shape in image
 * pixels and turns that into a blur weight through a smoothstep ramp between the inner and outer
 * edge. It then mixes the sharp second texture toward the drawn, blurred input by that weight. The
 * setters copy the parameter holders, so later edits to a caller's objects have no effect until
 * they are passed again. Every setter ends in uploadAll, which reads only the current mode's
 * parameters and resends all uniforms; onInitialized does the same once locations are known.
 */
package com.torletro.clgpuimage;

import android.opengl.GLES20;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * Blends a blurred image (the drawn input) with the sharp source (setSourceTexture): inside the
 * focus shape the source shows, outside the blur, with a smooth ramp between the inner and outer
 * edge. The shape is a circle, a linear band or an ellipse in image pixels (setImageSize).
 */
public class CLFocusEffectFilter extends ImageFilter {
    /**
     * The ordinal is sent as the shader's focusMode, so this order must stay NONE, CIRCLE, LINEAR,
     * ELLIPSE to match shader branches 0 to 3.
     */
    public enum FocusMode {
        NONE, CIRCLE, LINEAR, ELLIPSE
    }

    /** A circle around (centerX, centerY); aspectRatio stretches it horizontally. */
    public static class CircleParams {
        public float centerX;
        public float centerY;
        public float innerRadius;
        public float outerRadius;
        /**
         * Divides the x distance in the shader, so 2 makes the circle twice as wide as it is tall.
         */
        public float aspectRatio = 1.0f;

        public void copyFrom(CircleParams other) {
            centerX = other.centerX;
            centerY = other.centerY;
            innerRadius = other.innerRadius;
            outerRadius = other.outerRadius;
            aspectRatio = other.aspectRatio;
        }
    }

    /** A band through (centerX, centerY) at angle (radians). */
    public static class LinearParams {
        public float centerX;
        public float centerY;
        public float innerDistance;
        public float outerDistance;
        /**
         * The band is the set of points near the line through the centre along this angle;
         * distance is measured perpendicular to that line.
         */
        public float angle;

        public void copyFrom(LinearParams other) {
            centerX = other.centerX;
            centerY = other.centerY;
            innerDistance = other.innerDistance;
            outerDistance = other.outerDistance;
            angle = other.angle;
        }
    }

    /** An ellipse around (centerX, centerY), turned by angle (radians). */
    public static class EllipseParams {
        public float centerX;
        public float centerY;
        public float innerRadius;
        public float outerRadius;
        public float aspectRatio = 1.0f;
        public float angle;

        public void copyFrom(EllipseParams other) {
            centerX = other.centerX;
            centerY = other.centerY;
            innerRadius = other.innerRadius;
            outerRadius = other.outerRadius;
            aspectRatio = other.aspectRatio;
            angle = other.angle;
        }
    }

    /** The geometry of the focus area, one set of parameters per mode. */
    public static class FocusShape {
        public final CircleParams circle = new CircleParams();
        public final LinearParams linear = new LinearParams();
        public final EllipseParams ellipse = new EllipseParams();

        public void copyFrom(FocusShape other) {
            circle.copyFrom(other.circle);
            linear.copyFrom(other.linear);
            ellipse.copyFrom(other.ellipse);
        }
    }

    /** How strongly the area outside the focus is blurred, 0..1. */
    public static class FocusRegion {
        public float blurStrength = 1.0f;

        public void copyFrom(FocusRegion other) {
            blurStrength = other.blurStrength;
        }
    }

    /** The ramp between inner and outer edge; gamma 1 is linear. */
    public static class FocusOverride {
        public float gradientGamma = 1.0f;
        public boolean invert;

        public void copyFrom(FocusOverride other) {
            gradientGamma = other.gradientGamma;
            invert = other.invert;
        }
    }

    /**
     * p is the pixel position in image pixels relative to the centre, taken from the second
     * texture's coordinates times imageSize. ELLIPSE turns p by minus angle before dividing x by
     * the aspect ratio. Example: a circle at (500, 500) with inner 100, outer 300, gamma 1 and
     * strength 1. A pixel 200 px away gets smoothstep 0.5 and shows half blur; within 100 px it
     * stays sharp, and beyond 300 px it is fully blurred. NONE gives weight 1 everywhere, and
     * invert swaps the two sides of the ramp.
     */
    private static final String FOCUS_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform int focusMode;\n"
            + "uniform vec2 imageSize;\n"
            + "uniform vec2 center;\n"
            + "uniform float innerEdge;\n"
            + "uniform float outerEdge;\n"
            + "uniform float aspectRatio;\n"
            + "uniform float angle;\n"
            + "uniform float blurStrength;\n"
            + "uniform float gradientGamma;\n"
            + "uniform float invert;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 blurred = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 sharp = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    vec2 p = textureCoordinate2 * imageSize - center;\n"
            + "    float d = 0.0;\n"
            + "    if (focusMode == 1) {\n"
            + "        d = length(vec2(p.x / aspectRatio, p.y));\n"
            + "    } else if (focusMode == 2) {\n"
            + "        d = abs(-sin(angle) * p.x + cos(angle) * p.y);\n"
            + "    } else if (focusMode == 3) {\n"
            + "        vec2 q = vec2(cos(angle) * p.x + sin(angle) * p.y, -sin(angle) * p.x + cos(angle) * p.y);\n"
            + "        d = length(vec2(q.x / aspectRatio, q.y));\n"
            + "    }\n"
            + "    float w = focusMode == 0 ? 1.0 : pow(smoothstep(innerEdge, outerEdge, d), gradientGamma);\n"
            + "    w = mix(w, 1.0 - w, invert) * blurStrength;\n"
            + "    gl_FragColor = mix(sharp, blurred, w);\n"
            + "}";

    /**
     * Defaults to CIRCLE with all-zero circle parameters; uploadAll raises the outer edge to 1, so
     * every pixel more than 1 px from image point (0, 0) is fully blurred until a shape is set.
     */
    private FocusMode focusMode = FocusMode.CIRCLE;
    private final FocusShape focusShape = new FocusShape();
    private final FocusRegion focusRegion = new FocusRegion();
    private final FocusOverride focusOverride = new FocusOverride();
    /**
     * Kept at least 1 by setImageSize.
     */
    private int imageWidth = 1;
    private int imageHeight = 1;

    private int focusModeLocation;
    private int imageSizeLocation;
    private int centerLocation;
    private int innerEdgeLocation;
    private int outerEdgeLocation;
    private int aspectRatioLocation;
    private int angleLocation;
    private int blurStrengthLocation;
    private int gradientGammaLocation;
    private int invertLocation;

    public CLFocusEffectFilter() {
        super(FOCUS_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        int program = getProgram();
        focusModeLocation = GLES20.glGetUniformLocation(program, "focusMode");
        imageSizeLocation = GLES20.glGetUniformLocation(program, "imageSize");
        centerLocation = GLES20.glGetUniformLocation(program, "center");
        innerEdgeLocation = GLES20.glGetUniformLocation(program, "innerEdge");
        outerEdgeLocation = GLES20.glGetUniformLocation(program, "outerEdge");
        aspectRatioLocation = GLES20.glGetUniformLocation(program, "aspectRatio");
        angleLocation = GLES20.glGetUniformLocation(program, "angle");
        blurStrengthLocation = GLES20.glGetUniformLocation(program, "blurStrength");
        gradientGammaLocation = GLES20.glGetUniformLocation(program, "gradientGamma");
        invertLocation = GLES20.glGetUniformLocation(program, "invert");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        uploadAll();
    }

    /** The sharp image, as a texture id drawn as the second input. */
    public void setSourceTexture(int textureId) {
        // secondTexture is the inherited field; the id is only stored here, and no texture is
        // created or copied.
        secondTexture = textureId;
    }

    @Override
    public void onDestroy() {
        // The source texture belongs to the caller.
        secondTexture = OpenGlUtils.NO_TEXTURE;
        super.onDestroy();
    }

    public void setImageSize(int width, int height) {
        imageWidth = Math.max(width, 1);
        imageHeight = Math.max(height, 1);
        uploadAll();
    }

    public void setFocusMode(FocusMode mode) {
        focusMode = mode;
        uploadAll();
    }

    public FocusMode getFocusMode() {
        return focusMode;
    }

    public void setFocusShape(FocusShape shape) {
        focusShape.copyFrom(shape);
        uploadAll();
    }

    public void setFocusRegion(FocusRegion region) {
        focusRegion.copyFrom(region);
        uploadAll();
    }

    public void setFocusOverride(FocusOverride override) {
        focusOverride.copyFrom(override);
        uploadAll();
    }

    private void uploadAll() {
        // These defaults go out in NONE mode, where the shader ignores the shape uniforms.
        float cx = 0, cy = 0, inner = 0, outer = 1, aspect = 1, angle = 0;
        switch (focusMode) {
            case CIRCLE:
                cx = focusShape.circle.centerX;
                cy = focusShape.circle.centerY;
                inner = focusShape.circle.innerRadius;
                outer = focusShape.circle.outerRadius;
                aspect = focusShape.circle.aspectRatio;
                break;
            case LINEAR:
                cx = focusShape.linear.centerX;
                cy = focusShape.linear.centerY;
                // The linear band has no aspect ratio, so aspect stays 1.
                inner = focusShape.linear.innerDistance;
                outer = focusShape.linear.outerDistance;
                angle = focusShape.linear.angle;
                break;
            case ELLIPSE:
                cx = focusShape.ellipse.centerX;
                cy = focusShape.ellipse.centerY;
                inner = focusShape.ellipse.innerRadius;
                outer = focusShape.ellipse.outerRadius;
                aspect = focusShape.ellipse.aspectRatio;
                angle = focusShape.ellipse.angle;
                break;
            default:
                break;
        }
        setInteger(focusModeLocation, focusMode.ordinal());
        setFloatVec2(imageSizeLocation, new float[]{imageWidth, imageHeight});
        setFloatVec2(centerLocation, new float[]{cx, cy});
        setFloat(innerEdgeLocation, inner);
        // smoothstep needs the outer edge above the inner one, so outer is raised to at least
        // inner + 1 pixel. For example, inner 100 with outer 50 becomes a 100..101 ramp, a
        // near-hard edge.
        setFloat(outerEdgeLocation, Math.max(outer, inner + 1.0f));
        // A zero aspect ratio would divide by zero in the shader, so it is sent as 1; negative
        // values pass through unchanged.
        setFloat(aspectRatioLocation, aspect == 0 ? 1.0f : aspect);
        setFloat(angleLocation, angle);
        // blurStrength scales the final weight, so 0.5 caps the blur at half even far outside the
        // focus.
        setFloat(blurStrengthLocation, focusRegion.blurStrength);
        setFloat(gradientGammaLocation, focusOverride.gradientGamma);
        // invert goes over as 0 or 1 because the shader uses it as a mix factor.
        setFloat(invertLocation, focusOverride.invert ? 1.0f : 0.0f);
    }
}
