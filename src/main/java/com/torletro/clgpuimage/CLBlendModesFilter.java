/*
 * Mixes an overlay texture into the image. For each pixel, the fragment shader computes one of six
 * blend formulas and mixes the result over the base by the overlay's alpha times intensity. That
 * amount is cut where the base pixel's chroma falls in a skin-tone box. setBlendMode turns the
 * enum into the shader's integer mode plus an on-skin flag. onInitialized resends the stored mode
 * and intensity once the uniform locations exist, so values chosen before that still reach the
 * shader.
 */
package com.torletro.clgpuimage;

import android.opengl.GLES20;

/**
 * Blends the second texture (an overlay) over the image with one of the blend modes. The
 * _ON_SKIN modes weaken the overlay where the image has skin tones.
 */
public class CLBlendModesFilter extends ImageFilter {
    public enum BlendMode {
        NORMAL, MULTIPLY, SCREEN, OVERLAY, HARDLIGHT, NATURE, NORMAL_ON_SKIN, NATURE_ON_SKIN, MULTIPLY_ON_SKIN
    }

    /**
     * skinWeight converts RGB to Cb and Cr with the BT.601 chroma weights and returns 1 only
     * inside the box -0.2 < Cb < 0 and 0.02 < Cr < 0.2. Hardlight is the overlay formula with the
     * step taken on the overlay instead of the base. On skin the overlay weight drops to 30%: with
     * over.a 1 and intensity 0.8, a skin pixel gets 0.8 * (1 - 0.7) = 0.24. The base alpha is
     * always kept.
     */
    private static final String BLEND_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform int blendMode;\n"
            + "uniform float onSkin;\n"
            + "uniform float intensity;\n"
            + "float skinWeight(vec3 c) {\n"
            + "    float cb = -0.169 * c.r - 0.331 * c.g + 0.5 * c.b;\n"
            + "    float cr = 0.5 * c.r - 0.419 * c.g - 0.081 * c.b;\n"
            + "    return (cb > -0.2 && cb < 0.0 && cr > 0.02 && cr < 0.2) ? 1.0 : 0.0;\n"
            + "}\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 over = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    vec3 result = over.rgb;\n"
            + "    if (blendMode == 1) {\n"
            + "        result = base.rgb * over.rgb;\n"
            + "    } else if (blendMode == 2) {\n"
            + "        result = 1.0 - (1.0 - base.rgb) * (1.0 - over.rgb);\n"
            + "    } else if (blendMode == 3) {\n"
            + "        result = mix(2.0 * base.rgb * over.rgb, 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - over.rgb), step(0.5, base.rgb));\n"
            + "    } else if (blendMode == 4) {\n"
            + "        result = mix(2.0 * base.rgb * over.rgb, 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - over.rgb), step(0.5, over.rgb));\n"
            + "    } else if (blendMode == 5) {\n"
            + "        result = mix(base.rgb, over.rgb, 0.5);\n"
            + "    }\n"
            + "    float a = over.a * intensity * (1.0 - onSkin * 0.7 * skinWeight(base.rgb));\n"
            + "    gl_FragColor = vec4(mix(base.rgb, result, a), base.a);\n"
            + "}";

    private BlendMode blendMode = BlendMode.NORMAL;
    private float intensity = 1.0f;
    private int blendModeLocation;
    private int onSkinLocation;
    private int intensityLocation;

    public CLBlendModesFilter() {
        super(BLEND_FRAGMENT_SHADER);
    }

    /**
     * Only stores the mode; it reaches the shader in onInitialized.
     */
    public CLBlendModesFilter(BlendMode blendMode) {
        this();
        this.blendMode = blendMode;
    }

    @Override
    public void onInit() {
        super.onInit();
        blendModeLocation = GLES20.glGetUniformLocation(getProgram(), "blendMode");
        onSkinLocation = GLES20.glGetUniformLocation(getProgram(), "onSkin");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setBlendMode(blendMode);
        setIntensity(intensity);
    }

    public void setBlendMode(BlendMode mode) {
        blendMode = mode;
        int shaderMode;
        // These integers must match the branches in BLEND_FRAGMENT_SHADER. NORMAL and
        // NORMAL_ON_SKIN fall to 0, which takes the overlay colour as it is. Each _ON_SKIN mode
        // uses the same formula as its plain mode and differs only by the onSkin flag set below.
        switch (mode) {
            case MULTIPLY:
            case MULTIPLY_ON_SKIN:
                shaderMode = 1;
                break;
            case SCREEN:
                shaderMode = 2;
                break;
            case OVERLAY:
                shaderMode = 3;
                break;
            case HARDLIGHT:
                shaderMode = 4;
                break;
            case NATURE:
            case NATURE_ON_SKIN:
                shaderMode = 5;
                break;
            default:
                shaderMode = 0;
                break;
        }
        boolean onSkin = mode == BlendMode.NORMAL_ON_SKIN || mode == BlendMode.NATURE_ON_SKIN || mode == BlendMode.MULTIPLY_ON_SKIN;
        setInteger(blendModeLocation, shaderMode);
        setFloat(onSkinLocation, onSkin ? 1.0f : 0.0f);
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    /** 0..1: how much of the overlay shows. */
    public void setIntensity(float intensity) {
        // Not clamped here; the shader uses it directly as a factor on the overlay alpha.
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }
}
