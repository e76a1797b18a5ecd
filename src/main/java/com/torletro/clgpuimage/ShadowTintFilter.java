/*
 * Computes each pixel's luminance with weights 0.3, 0.59 and 0.11, then multiplies its colour by
 * tintColor in proportion to how dark it is, scaled by intensity and the tint's alpha; the source
 * alpha is kept. The constructor stores intensity and tint, onInit finds their uniforms and
 * onInitialized uploads them. After that, each setter updates its field and its uniform together.
 */
package com.torletro.clgpuimage;

/**
 * Tints the shadows with a colour: the darker a pixel, the more of the tint it takes, scaled by
 * intensity.
 */
public class ShadowTintFilter extends GlFilter {
    /**
     * shadow falls from 1 at luminance 0 to 0 at luminance 0.5. Luminance 0.25 with intensity 1
     * and tint alpha 1 gives a half mix toward source times tint, and pixels at luminance 0.5 or
     * brighter are unchanged.
     */
    public static final String SHADOW_TINT_FRAGMENT_SHADER = ""
            + " varying highp vec2 textureCoordinate;\n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform lowp float intensity;\n"
            + " uniform lowp vec4 tintColor;\n"
            + " const mediump vec3 luminanceWeighting = vec3(0.3, 0.59, 0.11);\n"
            + " void main()\n"
            + " {\n"
            + "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float luminance = dot(source.rgb, luminanceWeighting);\n"
            + "    lowp float shadow = clamp(1.0 - luminance * 2.0, 0.0, 1.0) * intensity * tintColor.a;\n"
            + "    gl_FragColor = vec4(mix(source.rgb, source.rgb * tintColor.rgb, shadow), source.a);\n"
            + " }";

    private int intensityLocation;
    private int tintColorLocation;
    private float intensity;
    private float[] tintColor;

    public ShadowTintFilter(float intensity, float[] tintColor) {
        super(NO_FILTER_VERTEX_SHADER, SHADOW_TINT_FRAGMENT_SHADER);
        this.intensity = intensity;
        this.tintColor = tintColor;
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = android.opengl.GLES20.glGetUniformLocation(getProgram(), "intensity");
        tintColorLocation = android.opengl.GLES20.glGetUniformLocation(getProgram(), "tintColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
        setTintColor(tintColor);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }

    public void setTintColor(float[] tintColor) {
        this.tintColor = tintColor;
        setFloatVec4(tintColorLocation, tintColor);
    }
}
