/*
 * Mixes each pixel toward vignetteColor by smoothstep(start, end, distance from center) times
 * intensity and writes alpha 1. The constructor stores the five parameters, onInit looks up their
 * uniforms and onInitialized uploads them. After that, each setter stores its value and updates
 * its uniform.
 */
package com.torletro.clgpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Darkens the edges towards a colour: no change inside start (distance from center), full colour
 * from end on, mixed by intensity.
 */
public class VignetteFilter extends GlFilter {
    /**
     * With the defaults, a corner lies about 0.707 from the center and gets smoothstep near 0.97,
     * while an edge midpoint at 0.5 gets about 0.42.
     */
    public static final String VIGNETTING_FRAGMENT_SHADER = ""
            + " uniform sampler2D inputImageTexture;\n"
            + " varying highp vec2 textureCoordinate;\n"
            + " uniform lowp vec2 vignetteCenter;\n"
            + " uniform lowp vec3 vignetteColor;\n"
            + " uniform highp float vignetteStart;\n"
            + " uniform highp float vignetteEnd;\n"
            + " uniform lowp float intensity;\n"
            + " void main()\n"
            + " {\n"
            + "     lowp vec3 rgb = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
            + "     lowp float d = distance(textureCoordinate, vec2(vignetteCenter.x, vignetteCenter.y));\n"
            + "     lowp float percent = smoothstep(vignetteStart, vignetteEnd, d) * intensity;\n"
            + "     gl_FragColor = vec4(mix(rgb.x, vignetteColor.x, percent), mix(rgb.y, vignetteColor.y, percent), mix(rgb.z, vignetteColor.z, percent), 1.0);\n"
            + " }";

    private int centerLocation;
    private int colorLocation;
    private int startLocation;
    private int endLocation;
    private int intensityLocation;
    private PointF center;
    private float[] color;
    private float intensity;
    private float start;
    private float end;

    public VignetteFilter() {
        this(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 1.0f, 0.3f, 0.75f);
    }

    public VignetteFilter(PointF center, float[] color, float intensity, float start, float end) {
        super(NO_FILTER_VERTEX_SHADER, VIGNETTING_FRAGMENT_SHADER);
        this.center = center;
        this.color = color;
        this.intensity = intensity;
        this.start = start;
        this.end = end;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Distance is measured in texture coordinates, so on a non-square image the untouched area
        // is an ellipse in pixels.
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteCenter");
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteColor");
        startLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
        endLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Uploads the stored values, so those given to the constructor reach the program.
        setVignetteCenter(center);
        setVignetteColor(color);
        setIntensity(intensity);
        setVignetteStart(start);
        setVignetteEnd(end);
    }

    public void setVignetteCenter(PointF center) {
        this.center = center;
        setPoint(centerLocation, center);
    }

    public void setVignetteColor(float[] color) {
        this.color = color;
        // color holds three values, RGB, because vignetteColor is a vec3.
        setFloatVec3(colorLocation, color);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }

    public void setVignetteStart(float start) {
        this.start = start;
        setFloat(startLocation, start);
    }

    public void setVignetteEnd(float end) {
        this.end = end;
        // Keep start below end: in GLSL, smoothstep is undefined when its first edge is at or
        // above its second.
        setFloat(endLocation, end);
    }
}
