package com.torletro.clgpuimage.effects;

import com.torletro.clgpuimage.ImageFilter;

/**
 * Multiplies the image by the second texture where that texture is opaque.
 */
public class MultiplyBlendFilter extends ImageFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 over = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = over * base + over * (1.0 - base.a) + base * (1.0 - over.a);\n"
            + "}";

    public MultiplyBlendFilter() {
        super(FRAGMENT_SHADER);
    }
}
