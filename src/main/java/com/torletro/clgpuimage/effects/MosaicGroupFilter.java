/*
 * Renders a layer's shadow on the GPU. The fragment shader averages the input's alpha over a 9x9
 * grid around a shifted point, then uses that coverage to draw the shadow alone, an inner shadow
 * or a drop shadow. Constructor values are kept in final fields. onInit looks up the uniform
 * locations, onInitialized uploads the fixed values, and each output size change uploads the texel
 * size that scales the sampling grid.
 */
package com.torletro.clgpuimage.effects;

import android.opengl.GLES20;

import com.torletro.clgpuimage.GlFilter;

/**
 * Soft shadow of a layer: its alpha, shifted by (offsetX, offsetY) and blurred by blurAmount,
 * coloured with color. shadowMode 0 draws only the shadow, 1 an inner shadow inside the layer,
 * 2 an outer (drop) shadow behind it.
 */
public class MosaicGroupFilter extends GlFilter {

    /**
     * Sample point p moves opposite to offset, so the shadow appears displaced by +offset in
     * texture space (0..1), while maskOffset raises p in y. The grid steps radius/4 texels from
     * -radius to +radius on both axes: radius 8 on a 1000-pixel width samples every 2 pixels
     * across ±8. The 81-tap alpha sum becomes a mean, is scaled by enhance and clamped. Mode 2
     * puts the premultiplied shadow under the layer, mode 1 tints the layer toward shadowColor
     * where the shifted alpha is missing, and mode 0 outputs the premultiplied shadow alone.
     */
    static final String SHIFT_BLUR_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float radius;\n"
            + "uniform vec2 offset;\n"
            + "uniform float maskOffset;\n"
            + "uniform float shadowMode;\n"
            + "uniform float enhance;\n"
            + "uniform vec3 shadowColor;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec2 p = textureCoordinate - offset + vec2(0.0, maskOffset);\n"
            + "    float a = 0.0;\n"
            + "    for (int i = -4; i <= 4; i++) {\n"
            + "        for (int j = -4; j <= 4; j++) {\n"
            + "            a += texture2D(inputImageTexture, p + texelSize * radius * vec2(float(i), float(j)) / 4.0).a;\n"
            + "        }\n"
            + "    }\n"
            + "    a = clamp(a / 81.0 * enhance, 0.0, 1.0);\n"
            + "    if (shadowMode > 1.5) {\n"
            + "        gl_FragColor = vec4(mix(shadowColor * a, src.rgb, src.a), max(a, src.a));\n"
            + "    } else if (shadowMode > 0.5) {\n"
            + "        float inner = (1.0 - a) * src.a;\n"
            + "        gl_FragColor = vec4(mix(src.rgb, shadowColor, inner), src.a);\n"
            + "    } else {\n"
            + "        gl_FragColor = vec4(shadowColor * a, a);\n"
            + "    }\n"
            + "}";

    /**
     * Blur reach in texels, uploaded as radius; 0 collapses all 81 taps onto one point, giving a
     * hard-edged shadow.
     */
    private final float blurAmount;
    /**
     * Shadow shift in texture coordinates, not pixels: 0.01 on a 500-pixel-wide output moves the
     * shadow 5 pixels.
     */
    private final float offsetX;
    private final float offsetY;
    /**
     * Added to the sample point's y in the same texture units, so it shifts the shadow the
     * opposite way from offsetY.
     */
    private final float maskOffset;
    /**
     * Compared against 0.5 and 1.5 in the shader: 0, 1 and 2 pick the modes, and any value above
     * 1.5 acts as 2.
     */
    private final float shadowMode;
    /**
     * Multiplier on the averaged alpha before clamping; above 1 it makes partly covered edges more
     * opaque, e.g. 2 turns a mean of 0.5 into 1.
     */
    private final float enhance;
    private final float[] color;
    /**
     * GLES returns -1 for a uniform name the linked program does not have.
     */
    private int texelSizeLocation;
    private int radiusLocation;
    private int offsetLocation;
    private int maskOffsetLocation;
    private int shadowModeLocation;
    private int enhanceLocation;
    private int colorLocation;

    public MosaicGroupFilter(float blurAmount, float offsetX, float offsetY, float maskOffset, float shadowMode, float[] color) {
        // Fixes enhance at 1, so the averaged alpha is used unscaled.
        this(blurAmount, offsetX, offsetY, maskOffset, 1.0f, shadowMode, color);
    }

    /**
     * Here enhance comes before shadowMode, so subclass calls must follow this order rather than
     * the public constructor's.
     */
    protected MosaicGroupFilter(float blurAmount, float offsetX, float offsetY, float maskOffset, float enhance, float shadowMode, float[] color) {
        super(NO_FILTER_VERTEX_SHADER, SHIFT_BLUR_SHADER);
        this.blurAmount = blurAmount;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.maskOffset = maskOffset;
        this.enhance = enhance;
        this.shadowMode = shadowMode;
        this.color = color;
    }

    @Override
    public void onInit() {
        super.onInit();
        int program = getProgram();
        // Locations are read after super.onInit and before onInitialized uploads any value to
        // them.
        texelSizeLocation = GLES20.glGetUniformLocation(program, "texelSize");
        radiusLocation = GLES20.glGetUniformLocation(program, "radius");
        offsetLocation = GLES20.glGetUniformLocation(program, "offset");
        maskOffsetLocation = GLES20.glGetUniformLocation(program, "maskOffset");
        shadowModeLocation = GLES20.glGetUniformLocation(program, "shadowMode");
        enhanceLocation = GLES20.glGetUniformLocation(program, "enhance");
        colorLocation = GLES20.glGetUniformLocation(program, "shadowColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The values fixed at construction are uploaded once; only texelSize changes later, with
        // the output size.
        setFloat(radiusLocation, blurAmount);
        setFloatVec2(offsetLocation, new float[]{offsetX, offsetY});
        setFloat(maskOffsetLocation, maskOffset);
        setFloat(shadowModeLocation, shadowMode);
        setFloat(enhanceLocation, enhance);
        setFloatVec3(colorLocation, color);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Math.max keeps a zero dimension from dividing by zero: width 0 gives texel size 1.0,
        // width 1000 gives 0.001.
        setFloatVec2(texelSizeLocation, new float[]{1.0f / Math.max(width, 1), 1.0f / Math.max(height, 1)});
    }
}
