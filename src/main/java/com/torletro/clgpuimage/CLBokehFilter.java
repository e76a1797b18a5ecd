/*
 * Blurs its input by averaging a square grid of samples around each pixel. Only samples whose
 * offset falls inside the chosen shape count, and brighter samples weigh more, so bright points
 * spread into shape-like highlights. The quality level given to the constructor fixes the grid
 * size once onInit has a program. Strength, bokeh mode and output size all feed upload, which
 * recomputes every uniform from the stored fields. Setters can therefore be called in any order,
 * and onInitialized resends everything.
 */
package com.torletro.clgpuimage;

import android.opengl.GLES20;

/**
 * The bokeh pass: spreads each bright spot of the (downsampled) input over a kernel shaped like
 * the bokeh mode, scaled by strength. The kernel size follows the quality level, limited by what
 * the GPU allows (GetMaxKernelMode, known after init).
 */
public class CLBokehFilter extends GlFilter {
    /** Kernel sizes, smallest first; INVALID when the GPU cannot run the pass at all. */
    public enum KernelMode {
        /**
         * The sample count is the grid width per axis: SMALL makes 8 x 8 = 64 texture reads per
         * pixel, LARGE 24 x 24 = 576.
         */
        INVALID(0), SMALL(8), NORMAL(16), LARGE(24);

        private final int samples;

        KernelMode(int samples) {
            this.samples = samples;
        }

        public int getSamples() {
            return samples;
        }
    }

    /**
     * The loops use the constant bound 24, as GLSL ES requires, and break at samples. Offsets o
     * run from -1 to 1 across the grid and reach radius texels at the edge. Each sample's weight
     * is multiplied by 1 + 4 * luma, so white counts five times as much as black. Shape 1 keeps
     * the unit disc, 2 a cross of bars 0.25 wide, and 3 a five-lobed star. Any other value keeps
     * points inside the curve of the last expression. If no sample passes, the pixel keeps its own
     * colour.
     */
    private static final String BOKEH_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float radius;\n"
            + "uniform int shape;\n"
            + "uniform int samples;\n"
            + "float shapeWeight(vec2 o) {\n"
            + "    float r = length(o);\n"
            + "    if (r > 1.0) return 0.0;\n"
            + "    if (shape == 1) return 1.0;\n"
            + "    if (shape == 2) return (abs(o.x) < 0.25 || abs(o.y) < 0.25) ? 1.0 : 0.0;\n"
            + "    float a = atan(o.y, o.x);\n"
            + "    if (shape == 3) return r < 0.55 + 0.45 * abs(cos(2.5 * a)) ? 1.0 : 0.0;\n"
            + "    vec2 h = vec2(o.x, -o.y + 0.25);\n"
            + "    return pow(h.x * h.x + h.y * h.y - 0.35, 3.0) - h.x * h.x * h.y * h.y * h.y < 0.0 ? 1.0 : 0.0;\n"
            + "}\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 sum = vec4(0.0);\n"
            + "    float total = 0.0;\n"
            + "    for (int i = 0; i < 24; i++) {\n"
            + "        if (i >= samples) break;\n"
            + "        for (int j = 0; j < 24; j++) {\n"
            + "            if (j >= samples) break;\n"
            + "            vec2 o = vec2(float(i), float(j)) / float(samples - 1) * 2.0 - 1.0;\n"
            + "            float w = shapeWeight(o);\n"
            + "            vec4 c = texture2D(inputImageTexture, textureCoordinate + o * radius * texelSize);\n"
            + "            w *= 1.0 + 4.0 * dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "            sum += c * w;\n"
            + "            total += w;\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = total > 0.0 ? sum / total : texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final CLBokehEffectFilter.QualityLevel qualityLevel;
    private CLBokehEffectFilter.BokehMode bokehMode = CLBokehEffectFilter.BokehMode.CIRCLE;
    private float strength = 50;
    private KernelMode maxKernelMode = KernelMode.INVALID;

    private int texelSizeLocation;
    private int radiusLocation;
    private int shapeLocation;
    private int samplesLocation;

    public CLBokehFilter(CLBokehEffectFilter.QualityLevel qualityLevel) {
        super(NO_FILTER_VERTEX_SHADER, BOKEH_FRAGMENT_SHADER);
        this.qualityLevel = qualityLevel;
    }

    @Override
    public void onInit() {
        super.onInit();
        int program = getProgram();
        texelSizeLocation = GLES20.glGetUniformLocation(program, "texelSize");
        radiusLocation = GLES20.glGetUniformLocation(program, "radius");
        shapeLocation = GLES20.glGetUniformLocation(program, "shape");
        samplesLocation = GLES20.glGetUniformLocation(program, "samples");
        // A zero program id means no usable program, so the pass is marked INVALID whatever the
        // quality level.
        maxKernelMode = program == 0 ? KernelMode.INVALID : kernelModeFor(qualityLevel);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        upload();
    }

    /**
     * DETECTION shares the smallest kernel with LEVEL_1; any level not listed yields INVALID.
     */
    private static KernelMode kernelModeFor(CLBokehEffectFilter.QualityLevel level) {
        switch (level) {
            case LEVEL_1:
            case DETECTION:
                return KernelMode.SMALL;
            case LEVEL_2:
            case LEVEL_3:
                return KernelMode.NORMAL;
            case LEVEL_4:
                return KernelMode.LARGE;
            default:
                return KernelMode.INVALID;
        }
    }

    /** The largest kernel this GPU and quality level run; valid after init. */
    public KernelMode GetMaxKernelMode() {
        return maxKernelMode;
    }

    public CLBokehEffectFilter.BokehMode GetBokehMode() {
        return bokehMode;
    }

    public void SetBokehMode(CLBokehEffectFilter.BokehMode bokehMode) {
        this.bokehMode = bokehMode;
        upload();
    }

    public float GetStrength() {
        return strength;
    }

    /** 0..100. */
    public void SetStrength(float strength) {
        this.strength = strength;
        upload();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        upload();
    }

    private void upload() {
        // Clamped to 1 so the texel size stays finite before the output size is known.
        int width = Math.max(getOutputWidth(), 1);
        int height = Math.max(getOutputHeight(), 1);
        int shape;
        switch (bokehMode) {
            case CIRCLE:
                shape = 1;
                break;
            case CROSS:
                shape = 2;
                break;
            case STAR:
                shape = 3;
                break;
            // Modes other than CIRCLE, CROSS and STAR use the shader's fallback shape 0.
            default:
                shape = 0;
                break;
        }
        setFloatVec2(texelSizeLocation, new float[]{1.0f / width, 1.0f / height});
        // Strength 0..100 maps to a radius of 0..12 texels; for example, strength 50 gives 6
        // texels.
        setFloat(radiusLocation, strength / 100.0f * 12.0f);
        setInteger(shapeLocation, shape);
        // Kept at least 2 so the shader's division by samples - 1 never sees zero; INVALID
        // therefore still sends a 2 x 2 grid.
        setInteger(samplesLocation, Math.max(maxKernelMode.getSamples(), 2));
    }
}
